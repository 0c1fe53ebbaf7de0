/*
 * Describes one field shown in a grid view: its own id, the grid view and form field it links, the
 * name and order it is shown with, and a mobile flag. The three ids are Long values written to
 * JSON as strings; the order and flag are Integer and stay null until set.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "网格视图字段后台配置参数实体", description = "网格视图字段后台配置参数实体")
public class GridViewFieldBsRequest {

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "id", value = "ID")
    private Long id;

    /**
     * Id of the owning grid view, written as a JSON string like the other ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "gridViewId", value = "网格视图id")
    private Long gridViewId;

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "fieldId", value = "字段id")
    private Long fieldId;

    @ApiModelProperty(name = "showName", value = "显示名")
    private String showName;

    /**
     * Display position among the view's fields; null when unset, and neither uniqueness nor range
     * is checked here.
     */
    @ApiModelProperty(name = "showOrder", value = "显示顺序")
    private Integer showOrder;

    /**
     * Mobile flag held as an Integer rather than a boolean, so any number, or null, is accepted as
     * given.
     */
    @ApiModelProperty(name = "isMobile", value = "是否移动端")
    private Integer isMobile;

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

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * Named getIsMobile, so bean-based tools see the property as isMobile, matching the field
     * name.
     */
    public Integer getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(Integer isMobile) {
        this.isMobile = isMobile;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
