/*
 * Carries the JSON body that pairs one grid view id with its list of filter-field entries. Jackson
 * fills it through the default constructor and the setters, and because of NON_NULL any field left
 * null is dropped from the written JSON.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 网格视图筛选参数实体（列表）
 */
@ApiModel
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridViewFilterRequest {
    /**
     * ToStringSerializer writes the id as a JSON string such as "1234567890123456789", so ids
     * above 2^53 keep every digit when a JavaScript client reads them.
     */
    @ApiModelProperty("网格视图id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long gridViewId;

    @ApiModelProperty("筛选字段list")
    private List<GridViewFilterBsRequest> gridViewFilterBsRequestList;


    public Long getGridViewId() {
        return gridViewId;
    }

    public void setGridViewId(Long gridViewId) {
        this.gridViewId = gridViewId;
    }

    public List<GridViewFilterBsRequest> getGridViewFilterBsRequestList() {
        return gridViewFilterBsRequestList;
    }

    public void setGridViewFilterBsRequestList(List<GridViewFilterBsRequest> gridViewFilterBsRequestList) {
        this.gridViewFilterBsRequestList = gridViewFilterBsRequestList;
    }
}
