/*
 * Holds the input for rendering a chart or filter panel: page and component ids, the layout
 * component config, paging, custom and page filters as strings, the condition and child component
 * ids, the date and chart type, the permission type and a condition tree as JSON text. All setters
 * return this, so a request can be built in one chained expression, for example new
 * CommonRequestDto().setPageId(id).setCompId(c).setPageNo(1).
 */
package com.zalmevel.ebuilder.coms.dev.nchart.dto;

import com.zalmevel.ebuilder.coms.sdk.enums.DateType;

import java.util.Map;

/**
 * 图表/筛选器面板渲染参数 dto 入参
 */
public class CommonRequestDto {

    /**
     * chartId
     */
    private Long pageId;
    /**
     * chartComponentId
     */
    private String compId;
    /**
     * layoutComponent.config
     */
    private Map<String, Object> layoutCompConfig;
    /**
     * 分页
     */
    private Integer pageNo;
    /**
     * 分页大小
     */
    private Integer pageSize;
    /**
     * 自定义过滤
     */
    private String filter;
    /**
     * 页面过滤
     */
    private String pageFilter;
    /**
     * childComponentId
     */
    private String conditionComId;
    /**
     * 子组件id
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
     * 筛选器条件树，JSON 字符串
     */
    private String conditionTreeFilter;

    public Long getPageId() {
        return pageId;
    }

    /**
     * Unlike ChartDataParamsDto, whose setters return void and which relies on a separate Builder,
     * these setters return the dto itself; every field here starts null, being boxed or a
     * reference type.
     */
    public CommonRequestDto setPageId(Long pageId) {
        this.pageId = pageId;
        return this;
    }

    public String getCompId() {
        return compId;
    }

    public CommonRequestDto setCompId(String compId) {
        this.compId = compId;
        return this;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * pageNo and pageSize are Integer, so an absent page or size stays null rather than 0 and must
     * be checked before unboxing.
     */
    public CommonRequestDto setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public CommonRequestDto setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * filter holds a custom filter as unparsed text; nothing here checks its format.
     */
    public CommonRequestDto setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public String getPageFilter() {
        return pageFilter;
    }

    public CommonRequestDto setPageFilter(String pageFilter) {
        this.pageFilter = pageFilter;
        return this;
    }

    public String getConditionComId() {
        return conditionComId;
    }

    public CommonRequestDto setConditionComId(String conditionComId) {
        this.conditionComId = conditionComId;
        return this;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public CommonRequestDto setChildrenId(String childrenId) {
        this.childrenId = childrenId;
        return this;
    }

    public DateType getDateType() {
        return dateType;
    }

    public CommonRequestDto setDateType(DateType dateType) {
        this.dateType = dateType;
        return this;
    }

    public String getChartType() {
        return chartType;
    }

    public CommonRequestDto setChartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public CommonRequestDto setPermissionType(String permissionType) {
        this.permissionType = permissionType;
        return this;
    }

    /**
     * The condition tree arrives as text, while ChartDataParamsDto keeps a ConditionTreeDto
     * object, so the JSON has to be parsed before it can be carried over.
     */
    public String getConditionTreeFilter() {
        return conditionTreeFilter;
    }

    public CommonRequestDto setConditionTreeFilter(String conditionTreeFilter) {
        this.conditionTreeFilter = conditionTreeFilter;
        return this;
    }

    public Map<String, Object> getLayoutCompConfig() {
        return layoutCompConfig;
    }

    /**
     * Stores the caller's map by reference; the getter returns that same map, so edits made
     * through either side are shared.
     */
    public CommonRequestDto setLayoutCompConfig(Map<String, Object> layoutCompConfig) {
        this.layoutCompConfig = layoutCompConfig;
        return this;
    }
}
