/*
 * Request body for moving a set of cards in one step, from a source option to a destination
 * option, together with the source and target condition fields shared by the other card requests.
 * Unlike the single drag request, it holds no neighbour id, so it says which group the cards move
 * to but not where within that group they land.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 卡片在列表之间拖动
 */
@ApiModel
public class EbCommonKanbanTransferTo {

    /**
     * Source and destination are independent fields; nothing here rejects them being equal or
     * null.
     */
    @ApiModelProperty("移动前的选项ID")
    private Long srcOptionId;

    @ApiModelProperty("移动后的选项ID")
    private Long destOptionId;

    /**
     * The list reference is stored as given, not copied. The bean accepts a null or empty list and
     * duplicate ids.
     */
    @ApiModelProperty("数据ID集合")
    private List<Long> dataIds;

    @ApiModelProperty("来源")
    private String openSource;

    @ApiModelProperty("来源ID")
    private Long openSourceId;

    @ApiModelProperty("目标条件ID")
    private String targetConditionId;

    public Long getSrcOptionId() {
        return srcOptionId;
    }

    public void setSrcOptionId(Long srcOptionId) {
        this.srcOptionId = srcOptionId;
    }

    public Long getDestOptionId() {
        return destOptionId;
    }

    public void setDestOptionId(Long destOptionId) {
        this.destOptionId = destOptionId;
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
