/*
 * Describes one filter field of a grid view: its own id, the grid view and form field it refers
 * to, its display order and name, and a quick-search flag. It has the same shape as the grid view
 * field request except that isQuick takes the place of isMobile, and its ids are likewise written
 * to JSON as strings.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "网格视图字段后台配置参数实体", description = "网格视图字段后台配置参数实体")
public class GridViewFilterBsRequest {

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "id", value = "ID")
    private Long id;

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "gridViewId", value = "网格视图id")
    private Long gridViewId;

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "fieldId", value = "字段id")
    private Long fieldId;

    /**
     * Display order; null when unset and not checked for duplicates here.
     */
    @ApiModelProperty(name = "showOrder", value = "显示顺序")
    private Integer showOrder;

    @ApiModelProperty(name = "showName", value = "显示名称")
    private String showName;

    /**
     * Quick-search flag stored as an Integer, so any number or null passes through unchecked.
     */
    @ApiModelProperty(name = "isQuick", value = "是否快捷搜索")
    private Integer isQuick;

    public Long getGridViewId() {
        return gridViewId;
    }

    public void setGridViewId(Long gridViewId) {
        this.gridViewId = gridViewId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * The getter name getIsQuick gives the bean property isQuick, the same as the field.
     */
    public Integer getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(Integer isQuick) {
        this.isQuick = isQuick;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
