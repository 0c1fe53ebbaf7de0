/*
 * Carries the parameters of a chart data request: page and component ids, the component config,
 * the dimension level, the fixed and page filters as strings, the date and chart type, the
 * permission type, a condition tree filter, dynamic field values, extra data source parameters and
 * paging. It extends TraceableDto, is Serializable, and can be filled through its setters or
 * through the nested Builder. builder() wraps a fresh instance, each Builder method calls the
 * matching setter on that same instance, and build() hands that instance back.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.dto;

import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;
import com.zalmevel.ebuilder.coms.sdk.enums.DimType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;

import java.io.Serializable;
import java.util.Map;

/**
 * Fields inherited from TraceableDto have no Builder method here.
 */
public class ChartDataParamsDto extends TraceableDto implements Serializable {

    /**
     * 页面ID
     */
    private Long pageId;

    /**
     * 组件ID
     */
    private String compId;

    /**
     * 组件配置
     */
    private Map<String, Object> config;

    /**
     * 分析中根据哪一级维度查询数据
     */
    private DimType dimType;

    /**
     * 固定过滤条件
     */
    private String filterList;

    /**
     * 页面条件
     */
    private String pageFilter;

    /**
     * 用于标识是哪个组件的配置
     */
    private String childrenId;

    /**
     * 时间类型
     */
    private DateType dateType;

    /**
     * 图表类型
     */
    private String chartType;

    /**
     * 权限集成方
     */
    private String permissionType;

    /**
     * 自定义查询条件
     */
    private ConditionTreeDto conditionTreeDtoFilter;

    /**
     * 图表分析中设置的已有视图中的动态字段-作为分析查询条件
     */
    private Map<String, Object> analysisTableFilter;

    /**
     * 方案动态字段-页面引用
     */
    private DynamicParamDto dynamicParamDto;

    /**
     * 请求数据源时传入的额外参数
     */
    private Map<String, Object> dsQueryCustomParams;

    /**
     * 显示第几页
     */
    private Integer pageNo;

    /**
     * 每页条数
     */
    private Integer pageSize;



    /**
     * Each call makes a new empty dto, so separate builders never share state; every field not
     * given to the builder stays null, since all fields are reference types.
     */
    public static Builder builder() {
        return new Builder(new ChartDataParamsDto());
    }

    public Long getPageId() {
        return pageId;
    }

    public String getCompId() {
        return compId;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public DimType getDimType() {
        return dimType;
    }

    /**
     * filterList is a raw string here, not the List<FilterListFilter> that ChartDataItem keeps, so
     * it holds the fixed filters in unparsed text form.
     */
    public String getFilterList() {
        return filterList;
    }

    public String getPageFilter() {
        return pageFilter;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public DateType getDateType() {
        return dateType;
    }

    public String getChartType() {
        return chartType;
    }

    public String getPermissionType() {
        return permissionType;
    }

    /**
     * The fully qualified return type names the same ConditionTreeDto that is imported, so it
     * matches the field and its setter.
     */
    public com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto getConditionTreeDtoFilter() {
        return conditionTreeDtoFilter;
    }

    public Map<String, Object> getAnalysisTableFilter() {
        return analysisTableFilter;
    }

    public com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto getDynamicParamDto() {
        return dynamicParamDto;
    }

    public Map<String, Object> getDsQueryCustomParams() {
        return dsQueryCustomParams;
    }

    /**
     * pageNo and pageSize are boxed and stay null when never set, so code reading them must check
     * for null before unboxing.
     */
    public Integer getPageNo() {
        return pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * config is stored by reference, so the caller's map and the dto see each other's later
     * changes.
     */
    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public void setDimType(DimType dimType) {
        this.dimType = dimType;
    }

    public void setFilterList(String filterList) {
        this.filterList = filterList;
    }

    public void setPageFilter(String pageFilter) {
        this.pageFilter = pageFilter;
    }

    public void setChildrenId(String childrenId) {
        this.childrenId = childrenId;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setConditionTreeDtoFilter(ConditionTreeDto conditionTreeDtoFilter) {
        this.conditionTreeDtoFilter = conditionTreeDtoFilter;
    }

    public void setAnalysisTableFilter(Map<String, Object> analysisTableFilter) {
        this.analysisTableFilter = analysisTableFilter;
    }

    public void setDynamicParamDto(DynamicParamDto dynamicParamDto) {
        this.dynamicParamDto = dynamicParamDto;
    }

    public void setDsQueryCustomParams(Map<String, Object> dsQueryCustomParams) {
        this.dsQueryCustomParams = dsQueryCustomParams;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Builder writes straight into the dto it wraps instead of keeping its own copy of the values.
     * The public constructor also lets it wrap an existing dto to change some fields in place.
     */
    public static class Builder {
        private final ChartDataParamsDto chartDataParamsDto;

        public Builder(ChartDataParamsDto chartDataParamsDto) {
            this.chartDataParamsDto = chartDataParamsDto;
        }

        /**
         * Like every method here, this sets one field and returns the same Builder so calls can be
         * chained; calling the same method twice keeps the last value.
         */
        public Builder config(Map<String, Object> config) {
            chartDataParamsDto.setConfig(config);
            return this;
        }

        public Builder dimType(DimType dimType) {
            chartDataParamsDto.setDimType(dimType);
            return this;
        }

        public Builder filterList(String filterList) {
            chartDataParamsDto.setFilterList(filterList);
            return this;
        }

        public Builder pageFilter(String pageFilter) {
            chartDataParamsDto.setPageFilter(pageFilter);
            return this;
        }

        public Builder childrenId(String childrenId) {
            chartDataParamsDto.setChildrenId(childrenId);
            return this;
        }

        public Builder dateType(DateType dateType) {
            chartDataParamsDto.setDateType(dateType);
            return this;
        }

        public Builder chartType(String chartType) {
            chartDataParamsDto.setChartType(chartType);
            return this;
        }

        public Builder permissionType(String permissionType) {
            chartDataParamsDto.setPermissionType(permissionType);
            return this;
        }

        public Builder conditionTreeDtoFilter(ConditionTreeDto conditionTreeDtoFilter) {
            chartDataParamsDto.setConditionTreeDtoFilter(conditionTreeDtoFilter);
            return this;
        }

        public Builder analysisTableFilter(Map<String, Object> analysisTableFilter) {
            chartDataParamsDto.setAnalysisTableFilter(analysisTableFilter);
            return this;
        }

        public Builder dynamicParamDto(DynamicParamDto dynamicParamDto) {
            chartDataParamsDto.setDynamicParamDto(dynamicParamDto);
            return this;
        }

        /**
         * pageId and compId come after the filter methods but follow the same pattern; the Builder
         * has one method for each field the dto declares.
         */
        public Builder pageId(Long pageId) {
            chartDataParamsDto.setPageId(pageId);
            return this;
        }

        public Builder compId(String compId) {
            chartDataParamsDto.setCompId(compId);
            return this;
        }

        public Builder pageNo(Integer pageNo) {
            chartDataParamsDto.setPageNo(pageNo);
            return this;
        }

        public Builder pageSize(Integer pageSize) {
            chartDataParamsDto.setPageSize(pageSize);
            return this;
        }

        /**
         * The map reference is kept as given, so later changes to that map are seen through the
         * dto.
         */
        public Builder dsQueryCustomParams(Map<String, Object> dsQueryCustomParams) {
            chartDataParamsDto.setDsQueryCustomParams(dsQueryCustomParams);
            return this;
        }

        /**
         * Returns the wrapped instance itself, not a copy: calling build twice yields the same
         * object, and Builder calls made after build still change the returned dto.
         */
        public ChartDataParamsDto build() {
            return this.chartDataParamsDto;
        }

    }

}
