/*
 * Maps an ebdf_permission_key row: a String permissionKey and an Integer tableNum, plus the
 * EBBaseEntity fields that equals and hashCode also compare.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_permission_key")
public class EbdfPermissionKeyPO extends EBBaseEntity {

    private String permissionKey;
    private Integer tableNum;
}
