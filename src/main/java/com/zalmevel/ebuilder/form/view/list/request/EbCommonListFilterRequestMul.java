/*
 * Carries a list's filter settings as a mutable bean with plain getters and setters and no logic.
 * EbCommonListFilterService.saveSearchFilter both takes one and returns one, so the same shape
 * goes in and comes back out. The filter rules sit in three lists (quickFilters, commonFilters,
 * groupFilters) next to a list id, a view type, fixed-column settings and several flag fields.
 * Fields marked with ToStringSerializer are written by Jackson as JSON strings, so an Integer 1
 * goes out as "1". Nothing here validates or cross-checks the fields, so any of them may be null
 * on arrival.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntityMul;

import io.swagger.annotations.ApiModel;

import java.util.Collections;
import java.util.List;

@ApiModel
public class EbCommonListFilterRequestMul {

    private Long listId;

    private String commonSearchType;

    private String viewType;

    private String fixedCol;

    /**
     * Boxed Integer, so it is null rather than 0 when the request does not supply it.
     */
    private Integer fixedColCount;

    /**
     * No default, so it stays null when the incoming JSON omits it; it holds the plain
     * ListFilterEntity type, unlike the two Mul-typed lists below.
     */
    private List<ListFilterEntity> quickFilters;

    private List<ListFilterEntityMul> commonFilters;

    /**
     * Starts as Collections.emptyList(), so getGroupFilters() gives an empty list rather than null
     * until a setter runs; that list is immutable, so adding to it throws
     * UnsupportedOperationException, and setGroupFilters(null) puts null back.
     */
    private List<ListGroupEntityMul> groupFilters = Collections.emptyList();

    /**
     * Kept as a raw String; nothing in this class parses it or keeps it in step with groupFilters.
     */
    private String commonFilterGroupsJson;
    /**是否开启通过账号转换 0：关闭 1：开启*/
    private Integer thirdPartyFlag;

    /**设置页面用户勾选 保存从左到右的搜索时 1-或 2-与的关系集合*/
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer searchRelationEnable;

    /**设置页面取消显示 并 查询的时候不用添加该条件*/
    private String hideFilterField;

    /**  不展示的统计指标*/
    private String noneOfShow;

    /**  控制是否显示手动查询*/
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer manualFilter;

    /**
     * Written by Jackson as a string, for example 0 becomes "0"; JsonSerialize affects only
     * output, so reading uses Jackson's normal Integer handling.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer needOtherCustom;

    /**
     * The getter and setter hand the same array reference in and out, so changing the returned
     * array changes this object.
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

    public List<ListFilterEntityMul> getCommonFilters() {
        return commonFilters;
    }

    public void setCommonFilters(List<ListFilterEntityMul> commonFilters) {
        this.commonFilters = commonFilters;
    }

    public List<ListGroupEntityMul> getGroupFilters() {
        return groupFilters;
    }

    public void setGroupFilters(List<ListGroupEntityMul> groupFilters) {
        this.groupFilters = groupFilters;
    }

    public String getCommonFilterGroupsJson() {
        return commonFilterGroupsJson;
    }

    public void setCommonFilterGroupsJson(String commonFilterGroupsJson) {
        this.commonFilterGroupsJson = commonFilterGroupsJson;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Integer getSearchRelationEnable() {
        return searchRelationEnable;
    }

    public void setSearchRelationEnable(Integer searchRelationEnable) {
        this.searchRelationEnable = searchRelationEnable;
    }

    public String getHideFilterField() {
        return hideFilterField;
    }

    public void setHideFilterField(String hideFilterField) {
        this.hideFilterField = hideFilterField;
    }

    public String getNoneOfShow() {
        return noneOfShow;
    }

    public void setNoneOfShow(String noneOfShow) {
        this.noneOfShow = noneOfShow;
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
