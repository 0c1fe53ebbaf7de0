/*
 * Maps a button definition of a form object to ebdf_button, with its key, type, position, order,
 * icon, tips and several Integer flags.
 */
package com.zalmevel.ebuilder.form.core.dao.button.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_button")
public class ButtonPO extends EBBaseEntity {

    private String buttonKey;
    private String buttonType;
    private Integer enable;
    private String iconPath;
    private String name;
    /**
     * nameLabelId and tipsMessageLabelId, like objId, are written to JSON as strings, so ids above
     * 2^53 are not rounded by JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer showOrder;
    private String showPosition;
    private Integer supportVform;
    private Integer system;
    private Integer thirdPartyFlag;
    private String tipsMessage;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long tipsMessageLabelId;
}
