/*
 * Groups the two parts that a grid view configuration save sends together: the view's own settings
 * object and the form fields chosen as display columns. Each part is reached through a plain
 * getter and setter with no checks.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import com.zalmevel.ebuilder.form.common.entity.advancedview.gridview.GridViewField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "网格视图后台配置参数实体（信息+字段）", description = "网格视图后台配置参数实体（信息+字段）")
public class GridViewInfoBsRequest {

    @ApiModelProperty("甘特图信息")
    private GridViewBsRequest gridViewBsRequest;

    /**
     * Holds GridViewField entities as they arrive; null or empty input is stored unchanged.
     */
    @ApiModelProperty("表单字段（显示列）")
    private List<GridViewField> gridViewFields;


    public GridViewBsRequest getGridViewBsRequest() {
        return gridViewBsRequest;
    }

    public void setGridViewBsRequest(GridViewBsRequest gridViewBsRequest) {
        this.gridViewBsRequest = gridViewBsRequest;
    }

    public List<GridViewField> getGridViewFields() {
        return gridViewFields;
    }

    public void setGridViewFields(List<GridViewField> gridViewFields) {
        this.gridViewFields = gridViewFields;
    }
}
