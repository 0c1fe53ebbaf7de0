/*
 * Wraps one grid view id and the list of sort rules to save for it. Jackson binds it from the
 * request body and omits null members when writing it.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 网格视图排序参数实体（列表）
 */
@ApiModel
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridViewOrderRequest {
    /**
     * Has no ToStringSerializer, unlike the id in the filter wrapper, so it is written as a JSON
     * number.
     */
    @ApiModelProperty("网格视图id")
    private Long gridViewId;

    @ApiModelProperty("排序字段list")
    private List<GridViewOrderBsRequest> gridViewOrderBsRequestList;

    public Long getGridViewId() {
        return gridViewId;
    }

    public void setGridViewId(Long gridViewId) {
        this.gridViewId = gridViewId;
    }

    public List<GridViewOrderBsRequest> getGridViewOrderBsRequestList() {
        return gridViewOrderBsRequestList;
    }

    public void setGridViewOrderBsRequestList(List<GridViewOrderBsRequest> gridViewOrderBsRequestList) {
        this.gridViewOrderBsRequestList = gridViewOrderBsRequestList;
    }
}
