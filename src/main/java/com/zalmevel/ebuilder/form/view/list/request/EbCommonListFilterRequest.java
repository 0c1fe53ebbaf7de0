/*
 * Holds the filter configuration of one list, identified by listId, as a mutable JSON bean: quick,
 * common and group filter entities plus column-fixing and search options. The accessors pass
 * references through unchanged, so later changes a caller makes to a list or array it passed in
 * show through this object. Three Integer fields are written to JSON as strings by
 * ToStringSerializer, and groupFilters is the only field that starts out non-null.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;

import io.swagger.annotations.ApiModel;

import java.util.Collections;
import java.util.List;

@ApiModel
public class EbCommonListFilterRequest {
    private Long listId;
    private String commonSearchType;
    private String viewType;
    private String fixedCol;
    private Integer fixedColCount;

    /**
     * quickFilters and commonFilters have no default and read back as null until they are set,
     * unlike groupFilters.
     */
    private List<ListFilterEntity> quickFilters;
    private List<ListFilterEntity> commonFilters;

    /**
     * Starts as the shared immutable Collections.emptyList(), so a fresh instance returns an empty
     * list rather than null. Calling add on that default throws UnsupportedOperationException, so
     * assign a new list through setGroupFilters instead.
     */
    private List<ListGroupEntity> groupFilters = Collections.emptyList();
    /**
     * This field, manualFilter and needOtherCustom are written as JSON strings, so 0 becomes "0";
     * reading still goes through the setters.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer searchRelationEnable;

    @JsonSerialize(using = ToStringSerializer.class)
    private Integer manualFilter;

    @JsonSerialize(using = ToStringSerializer.class)
    private Integer needOtherCustom;

    /**
     * The setter keeps the caller's array itself, not a copy, so later writes to that array are
     * visible through getHiddenFieldsForOther.
     */
    private String[] hiddenFieldsForOther;

    public Integer getManualFilter() {
        return manualFilter;
    }

    public void setManualFilter(Integer manualFilter) {
        this.manualFilter = manualFilter;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getCommonSearchType() {
        return commonSearchType;
    }

    public void setCommonSearchType(String commonSearchType) {
        this.commonSearchType = commonSearchType;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public List<ListFilterEntity> getQuickFilters() {
        return quickFilters;
    }

    public void setQuickFilters(List<ListFilterEntity> quickFilters) {
        this.quickFilters = quickFilters;
    }

    public List<ListFilterEntity> getCommonFilters() {
        return commonFilters;
    }

    public void setCommonFilters(List<ListFilterEntity> commonFilters) {
        this.commonFilters = commonFilters;
    }

    public List<ListGroupEntity> getGroupFilters() {
        return groupFilters;
    }

    /**
     * Accepts any list, including null, which replaces the empty-list default so that
     * getGroupFilters then returns null.
     */
    public void setGroupFilters(List<ListGroupEntity> groupFilters) {
        this.groupFilters = groupFilters;
    }

    public Integer getSearchRelationEnable() {
        return searchRelationEnable;
    }

    public void setSearchRelationEnable(Integer searchRelationEnable) {
        this.searchRelationEnable = searchRelationEnable;
    }

    public String getFixedCol() {
        return fixedCol;
    }

    public void setFixedCol(String fixedCol) {
        this.fixedCol = fixedCol;
    }

    public Integer getFixedColCount() {
        return fixedColCount;
    }

    public void setFixedColCount(Integer fixedColCount) {
        this.fixedColCount = fixedColCount;
    }

    public Integer getNeedOtherCustom() {
        return needOtherCustom;
    }

    public void setNeedOtherCustom(Integer needOtherCustom) {
        this.needOtherCustom = needOtherCustom;
    }

    public String[] getHiddenFieldsForOther() {
        return hiddenFieldsForOther;
    }

    public void setHiddenFieldsForOther(String[] hiddenFieldsForOther) {
        this.hiddenFieldsForOther = hiddenFieldsForOther;
    }
}
