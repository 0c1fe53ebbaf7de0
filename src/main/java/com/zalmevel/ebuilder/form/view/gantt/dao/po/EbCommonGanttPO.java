/*
 * Persistence object for one row of the ebdf_gantt_chart table, each row being one gantt view. Its
 * identity, tenant, creator, timestamps and delete flag come from BaseEntity.
 * EbCommonGanttViewService fills and reads these fields when it creates, copies, renames and
 * deletes views.
 */
package com.zalmevel.ebuilder.form.view.gantt.dao.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

@TableName("ebdf_gantt_chart")
public class EbCommonGanttPO extends BaseEntity {

    @TableField("show_name")
    private String showName;

    /**
     * Written to JSON as a string, as showNameLabelId is, so clients that read numbers as doubles
     * keep every digit of a large id.
     */
    @TableField("obj_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 是否已第三方接口创建
     */
    @TableField("third_party_flag")
    private Integer thirdPartyFlag;

    /**
     * Label id of the multilingual name; a rename that passes no label id stores null here.
     */
    @TableField("show_name_label_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long showNameLabelId;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Long getShowNameLabelId() {
        return showNameLabelId;
    }

    public void setShowNameLabelId(Long showNameLabelId) {
        this.showNameLabelId = showNameLabelId;
    }
}
