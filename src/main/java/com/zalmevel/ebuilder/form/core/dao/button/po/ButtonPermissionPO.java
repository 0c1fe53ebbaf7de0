/*
 * Maps one permission entry of a button to ebdf_button_permission: the button id, a permission
 * type code and its content text.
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
@TableName("ebdf_button_permission")
public class ButtonPermissionPO extends EBBaseEntity {

    /**
     * buttonId serializes to JSON as a string, which keeps large ids exact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;
    private String content;
    private Integer permissionType;
    private Integer thirdPartyFlag;
}
