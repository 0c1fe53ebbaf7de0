/*
 * Request holder for a page component call: page and component ids, layout config, paging, several
 * filter strings, and date, chart and permission types. Setters return the same instance so calls
 * chain, as in new CommonRequestDto(true).setPageId(1L).setCompId("c1"). The only constructor
 * needs the run flag, and every other field starts as null.
 */
package com.zalmevel.ebuilder.coms.dev.base.dto;

import com.zalmevel.ebuilder.coms.sdk.enums.DateType;

import java.util.Map;

public class CommonRequestDto {
    private Long pageId;
    private String compId;
    /**
     * The setter stores the caller's map by reference, so later changes the caller makes to that
     * map show up here.
     */
    private Map<String, Object> layoutCompConfig;
    //if list
    private Integer pageNo;
    /**
     * pageNo and pageSize are boxed, so a request that never sets them carries null rather than 0;
     * unboxing them without a check throws NullPointerException.
     */
    private Integer pageSize;
    private String filter;
    private String pageFilter;
    private String conditionComId;
    private String childrenId;
    private DateType dateType;
    private String chartType;
    private String permissionType;
    private String conditionTreeFilter;
    /**
     * This is the only primitive field, so it can never be null, and it is always set through the
     * constructor.
     */
    private boolean run;

    public Long getPageId() {
        return pageId;
    }

    /**
     * There is no no-argument constructor, so any code that creates this class must pass the run
     * flag.
     */
    public CommonRequestDto(boolean run) {
        this.run = run;
    }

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

    public CommonRequestDto setLayoutCompConfig(Map<String, Object> layoutCompConfig) {
        this.layoutCompConfig = layoutCompConfig;
        return this;
    }

    public boolean isRun() {
        return run;
    }

    /**
     * Unlike the other setters this one returns void, so it cannot be chained and can only end a
     * chain.
     */
    public void setRun(boolean run) {
        this.run = run;
    }
}
