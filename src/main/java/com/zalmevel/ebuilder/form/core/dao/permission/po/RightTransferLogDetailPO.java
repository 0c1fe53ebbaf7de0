/*
 * Maps one ebdf_right_transfer_log_detail row. It carries a logId, two object ids, the object's
 * name and TransferObjectType, and an Integer operateStatus. Text fields hold the data ids, the
 * error log and the permissions.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_right_transfer_log_detail")
public class RightTransferLogDetailPO extends EBBaseEntity {

    private String dataIds;
    private String errLog;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long logId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * objId and objectId are separate columns, and both are written to JSON as strings.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objectId;
    private String objectName;
    private TransferObjectType objectType;
    private Integer operateStatus;
    private String permissionStr;
}
