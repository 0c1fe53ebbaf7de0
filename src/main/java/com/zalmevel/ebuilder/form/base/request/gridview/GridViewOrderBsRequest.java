/*
 * Describes one sort rule of a grid view: the field it sorts, the sort type and its position among
 * the rules, plus its own id and the owning view's id. The plain getters and setters copy values
 * in and out without checks.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "网格视图字段后台配置参数实体", description = "网格视图字段后台配置参数实体")
public class GridViewOrderBsRequest {

    /**
     * 主键id
     */
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty(name = "id", value = "ID")
    private Long id;
    /**
     * 网格视图id
     */
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty(name = "gridViewId", value = "网格视图id")
    private Long gridViewId;

    /**
     * 字段id
     */
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty(name = "fieldId", value = "字段id")
    private Long fieldId;

    /**
     * 排序类型
     */
    @ApiModelProperty(name = "orderType", value = "排序类型")
    private String orderType;

    /**
     * 显示顺序
     */
    @ApiModelProperty(name = "showOrder", value = "显示顺序")
    private Integer showOrder;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Integer rather than int, so a missing showOrder stays null instead of becoming 0; code that
     * sorts by it must handle null.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }
}
