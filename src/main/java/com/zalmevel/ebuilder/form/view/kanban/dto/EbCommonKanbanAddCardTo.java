/*
 * Request body for adding a card to a kanban. It carries the option the card goes under, the data
 * record it stands for, a request id, where the action was opened from, and a target condition id.
 * It is a plain mutable bean: every field starts null, and nothing here validates or relates the
 * values. The swagger annotations only describe the fields in generated API documents.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class EbCommonKanbanAddCardTo {

    @ApiModelProperty("选项ID")
    private Long optionId;

    @ApiModelProperty("数据ID")
    private Long dataId;

    @ApiModelProperty("请求ID")
    private Long requestId;

    /**
     * openSource is text and openSourceId is a number; nothing in this class checks that they are
     * set together.
     */
    @ApiModelProperty("来源")
    private String openSource;

    @ApiModelProperty("来源ID")
    private Long openSourceId;

    /**
     * Unlike the other ids, which are Long, this id is a String, so it is not limited to numeric
     * values.
     */
    @ApiModelProperty("目标条件ID")
    private String targetConditionId;

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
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
