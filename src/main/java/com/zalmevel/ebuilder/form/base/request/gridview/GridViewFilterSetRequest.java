/*
 * Holds one saved filter scheme for a grid view: its id, its display name and the list of
 * per-field settings. Jackson binds it from JSON and writes it back, leaving out null fields.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;

import java.util.List;

/**
 * 网格视图筛选方案参数实体
 */
@ApiModel
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridViewFilterSetRequest {

    /**
     * Written as a JSON string by ToStringSerializer, so long ids keep full precision in
     * JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long filterId;

    private String showName;

    /**
     * Stays null when the input omits the key, so callers that iterate it need a null check.
     */
    private List<GridViewFilterSetBsRequest> gridViewFilterSetBsRequestList;

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<GridViewFilterSetBsRequest> getGridViewFilterSetBsRequestList() {
        return gridViewFilterSetBsRequestList;
    }

    public void setGridViewFilterSetBsRequestList(List<GridViewFilterSetBsRequest> gridViewFilterSetBsRequestList) {
        this.gridViewFilterSetBsRequestList = gridViewFilterSetBsRequestList;
    }
}
