/*
 * Describes a grouping setup for a list: the list id, the field that groups it, a view type, a
 * color display mode and the per-group entries in listGroups. Its fields match the arguments of
 * EbCommonListGroupService.saveOrUpdateListGroup, which takes listId, viewType, groupField and the
 * same EbCommonListGroupBsRequest list.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel
public class EbCommonListGroupRequest {

    /**分组字段的id*/
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty("分组字段id")
    private Long groupField;

    /**表格id*/
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty("表格id")
    private Long listId;

    /**
     * ToStringSerializer on a String changes nothing in the output; the value is written as the
     * plain string.
     */
    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty("视图类型")
    private String viewType;

    @JsonSerialize(using=ToStringSerializer.class)
    @ApiModelProperty("分组颜色显示类型")
    private Integer colorShowType;

    /**
     * No default, so this is null when the request leaves it out.
     */
    @ApiModelProperty("分组字段信息数组")
    private List<EbCommonListGroupBsRequest> listGroups;

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public List<EbCommonListGroupBsRequest> getListGroups() {
        return listGroups;
    }

    public void setListGroups(List<EbCommonListGroupBsRequest> listGroups) {
        this.listGroups = listGroups;
    }

    public Integer getColorShowType() {
        return colorShowType;
    }

    public void setColorShowType(Integer colorShowType) {
        this.colorShowType = colorShowType;
    }

    /**
     * Jackson still binds this pair to the viewType property, because the text after get or set is
     * used as it is when its first letter is already lowercase.
     */
    public String getviewType() {
        return viewType;
    }

    public void setviewType(String viewType) {
        this.viewType = viewType;
    }
}
