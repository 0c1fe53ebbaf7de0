/*
 * Maps a row of ebdf_button_action: one action of a button, linked by buttonId, with its type,
 * name, url and show order.
 */
package com.zalmevel.ebuilder.form.core.dao.button.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_button_action")
public class ButtonActionPO extends EBBaseEntity {

    /**
     * Serialized as a JSON string so that long ids keep every digit in JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;
    private String actionType;
    private String name;
    private String url;
    /** The app a LINK url points to. */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlAppId;
    private Integer showOrder;
}
