/*
 * Request body for dragging a single card. It records the option group the card was in before the
 * drag and the group it is in afterwards, the card's data id, and the id of the element just
 * before its new position, plus the shared source and target condition fields. If both option ids
 * are equal, the card stayed within its group. The bean itself never compares them.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class EbCommonKanbanDragCardTo {

    /**
     * Both option ids are plain Long fields, and neither one is required or checked here.
     */
    @ApiModelProperty("拖拽前的选项分组")
    private Long originOptionId;

    @ApiModelProperty("拖拽后的选项分组")
    private Long currentOptionId;

    /**
     * The new position is given by the id of the preceding element, not by a numeric index. The
     * bean puts no rule on this value, and it may be null.
     */
    @ApiModelProperty("前一个元素的ID")
    private Long prevId;

    @ApiModelProperty("数据ID")
    private Long dataId;

    @ApiModelProperty("来源")
    private String openSource;

    @ApiModelProperty("来源ID")
    private Long openSourceId;

    @ApiModelProperty("目标条件ID")
    private String targetConditionId;

    public Long getOriginOptionId() {
        return originOptionId;
    }

    public void setOriginOptionId(Long originOptionId) {
        this.originOptionId = originOptionId;
    }

    public Long getCurrentOptionId() {
        return currentOptionId;
    }

    public void setCurrentOptionId(Long currentOptionId) {
        this.currentOptionId = currentOptionId;
    }

    public Long getPrevId() {
        return prevId;
    }

    public void setPrevId(Long prevId) {
        this.prevId = prevId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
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
