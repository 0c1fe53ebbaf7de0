/*
 * Holds one matrix-based permission entry for a page: a selected type, matrix condition and
 * relation text, a rights name and type, the page id, and the data ids. The data ids exist in two
 * forms, a raw JSON string (dataid) and a parsed list of maps (dataIdList). Each setter also fills
 * the other form through JSONUtil when its input is non-empty. JSON exposes only the list, under
 * the key dataid.
 */
package com.zalmevel.ebuilder.common.module.page.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

public class PageMatrixPermissionEntity extends BaseEntity {

    @ApiModelProperty(name = "selectedType", dataType = "String", value = "组织类型")
    private String selectedType;

    /**
     * Raw JSON text of the data ids, kept out of JSON output; setDataIdList refreshes it.
     */
    @JsonIgnore
    @ApiModelProperty(name = "dataId", dataType = "String", value = "数据id")
    private String dataid;
    @ApiModelProperty(name = "dataIdList", dataType = "List", value = "数据id数组")
    @JsonProperty("dataid")
    private List<Map> dataIdList;
    @ApiModelProperty(name = "matrixConditionData", dataType = "String", value = "矩阵条件")
    private String matrixConditionData;
    @ApiModelProperty(name = "matrixValueRelation", dataType = "String", value = "矩阵关系")
    private String matrixValueRelation;
    @ApiModelProperty(name = "rightsName", dataType = "String", value = "权限名称")
    private String rightsName;
    @ApiModelProperty(name = "rightsType", dataType = "String", value = "权限类型")
    private String rightsType;

    @ApiModelProperty(name = "pageId", dataType = "Long", value = "页面id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    public String getDataid() {
        return dataid;
    }

    /**
     * Also fills dataIdList by parsing the text with JSONUtil.parseToList. It assigns the field
     * directly rather than calling setDataIdList, so the two setters cannot call each other back
     * and forth.
     */
    public void setDataid(String dataid) {
        this.dataid = dataid;
        // Null or empty text skips the parse and leaves any earlier list in place.
        if (dataid != null && !"".equals(dataid)) {
            this.dataIdList = JSONUtil.parseToList(dataid, Map.class);
        }
    }

    public List<Map> getDataIdList() {
        return dataIdList;
    }

    public void setDataIdList(List<Map> dataIdList) {
        this.dataIdList = dataIdList;
        // A null or empty list leaves dataid as it was. For example, passing an empty list after
        // setDataid(text) keeps that text while the list is now empty.
        if (dataIdList != null && dataIdList.size() > 0) {
            this.dataid = JSONUtil.stringify(dataIdList);
        }
    }

    public String getRightsName() {
        return rightsName;
    }

    public void setRightsName(String rightsName) {
        this.rightsName = rightsName;
    }

    public String getRightsType() {
        return rightsType;
    }

    public void setRightsType(String rightsType) {
        this.rightsType = rightsType;
    }

    public String getMatrixConditionData() {
        return matrixConditionData;
    }

    public void setMatrixConditionData(String matrixConditionData) {
        this.matrixConditionData = matrixConditionData;
    }

    public String getMatrixValueRelation() {
        return matrixValueRelation;
    }

    public void setMatrixValueRelation(String matrixValueRelation) {
        this.matrixValueRelation = matrixValueRelation;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }
}
