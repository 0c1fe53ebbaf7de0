/*
 * Parameter object that carries what a filter-list condition conversion needs: the dataset, the
 * tenant key, the employee, the component and page ids, the filter-list filters, a field filter, a
 * remote-invocation flag, search conditions and an optional stopwatch. It is filled through
 * setters or through FilterListParamsDtoBuilder, whose methods delegate to those setters. Nothing
 * is validated or defaulted, so each field stays null until it is set. Collections are stored by
 * reference as passed.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto;

import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;

import java.util.List;
import java.util.Map;

public class FilterListParamsDto {

    /**
     * Dataset the filters are applied to.
     */
    private Dataset dataset;

    /**
     * Tenant key and employee id identify whose request this is; both are stored as given, with no
     * check.
     */
    private String currentTenantKey;

    private Long employeeId;

    /**
     * Component id and page id locate the component whose filters are being converted.
     */
    private String compId;

    private Long pageId;

    /**
     * Filter-list filters stored as the list passed in, so changes made through the caller's
     * reference show here.
     */
    private List<FilterListFilter> filterListFilters;

    //字段筛选器(目前只考虑只有格式化时触发，如果数据筛选器多选筛选值为空不做任何筛选)
    private Map<String, String> fieldFilter;

    //判断是否是远程触发
    private Boolean remoteInvocation;

    //查询条件
    private Map<String, Object> searchConditions;

    /**
     * Timing helper passed along with the parameters; it may be null if the caller never sets it.
     */
    private NestedStopWatch stopWatch;


    /**
     * Each call returns a new builder holding its own fresh instance.
     */
    public static FilterListParamsDtoBuilder builder(){
        return new FilterListParamsDtoBuilder();
    }

    public Dataset getDataset() {
        return dataset;
    }

    public String getCurrentTenantKey() {
        return currentTenantKey;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getCompId() {
        return compId;
    }

    public Long getPageId() {
        return pageId;
    }

    public List<FilterListFilter> getFilterListFilters() {
        return filterListFilters;
    }

    public Map<String, String> getFieldFilter() {
        return fieldFilter;
    }

    public Boolean getRemoteInvocation() {
        return remoteInvocation;
    }

    public Map<String, Object> getSearchConditions() {
        return searchConditions;
    }

    public NestedStopWatch getStopWatch() {
        return stopWatch;
    }

    public void setDataset(final Dataset dataset) {
        this.dataset = dataset;
    }

    public void setCurrentTenantKey(final String currentTenantKey) {
        this.currentTenantKey = currentTenantKey;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setCompId(final String compId) {
        this.compId = compId;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setFilterListFilters(final List<FilterListFilter> filterListFilters) {
        this.filterListFilters = filterListFilters;
    }

    public void setFieldFilter(final Map<String, String> fieldFilter) {
        this.fieldFilter = fieldFilter;
    }

    public void setRemoteInvocation(final Boolean remoteInvocation) {
        this.remoteInvocation = remoteInvocation;
    }

    public void setSearchConditions(final Map<String, Object> searchConditions) {
        this.searchConditions = searchConditions;
    }

    public void setStopWatch(final NestedStopWatch stopWatch) {
        this.stopWatch = stopWatch;
    }


    /**
     * Final builder whose private constructor creates the target instance up front. Each method
     * sets one field through the matching setter and returns the same builder.
     */
    public final static class FilterListParamsDtoBuilder {
        private final FilterListParamsDto filterListParamsDto;

        private FilterListParamsDtoBuilder() {
            filterListParamsDto =new FilterListParamsDto();
        }

        public FilterListParamsDtoBuilder dataset(Dataset dataset) {
            filterListParamsDto.setDataset(dataset);
            return this;
        }

        public FilterListParamsDtoBuilder currentTenantKey(String currentTenantKey) {
            filterListParamsDto.setCurrentTenantKey(currentTenantKey);
            return this;
        }

        public FilterListParamsDtoBuilder employeeId(Long employeeId) {
            filterListParamsDto.setEmployeeId(employeeId);
            return this;
        }

        public FilterListParamsDtoBuilder compId(String compId) {
            filterListParamsDto.setCompId(compId);
            return this;
        }

        public FilterListParamsDtoBuilder pageId(Long pageId) {
            filterListParamsDto.setPageId(pageId);
            return this;
        }

        public FilterListParamsDtoBuilder filterListFilters(List<FilterListFilter> filterListFilters) {
            filterListParamsDto.setFilterListFilters(filterListFilters);
            return this;
        }

        public FilterListParamsDtoBuilder fieldFilter(Map<String, String> fieldFilter) {
            filterListParamsDto.setFieldFilter(fieldFilter);
            return this;
        }

        public FilterListParamsDtoBuilder remoteInvocation(Boolean remoteInvocation) {
            filterListParamsDto.setRemoteInvocation(remoteInvocation);
            return this;
        }

        public FilterListParamsDtoBuilder searchConditions(Map<String, Object> searchConditions) {
            filterListParamsDto.setSearchConditions(searchConditions);
            return this;
        }

        public FilterListParamsDtoBuilder stopWatch(NestedStopWatch stopWatch) {
            filterListParamsDto.setStopWatch(stopWatch);
            return this;
        }

        /**
         * Returns the same instance every time, without validation and without a copy, so any
         * field never given stays null.
         */
        public FilterListParamsDto build() {
            return filterListParamsDto;
        }
    }
}
