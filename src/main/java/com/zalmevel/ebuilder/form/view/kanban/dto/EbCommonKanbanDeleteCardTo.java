/*
 * Request body for deleting cards from a kanban. It takes one option and a list of data ids, so
 * several cards can go in one request, plus the same source and target condition fields as the add
 * card request.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel
public class EbCommonKanbanDeleteCardTo {

    @ApiModelProperty("选项ID")
    private Long optionId;

    /**
     * setDataIds keeps the caller's list itself, not a copy, so later changes to that list show up
     * here. Null and empty lists are accepted.
     */
    @ApiModelProperty("数据ID列表")
    private List<Long> dataIds;

    @ApiModelProperty("来源")
    private String openSource;

    @ApiModelProperty("来源ID")
    private Long openSourceId;

    @ApiModelProperty("目标条件ID")
    private String targetConditionId;

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public List<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public Long getOpenSourceId() {
        return openSourceId;
    }

    public void setOpenSourceId(Long openSourceId) {
        this.openSourceId = openSourceId;
    }

    public String getTargetConditionId() {
        return targetConditionId;
    }

    public void setTargetConditionId(String targetConditionId) {
        this.targetConditionId = targetConditionId;
    }
}
