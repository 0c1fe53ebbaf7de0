/*
 * Maps one ebdf_right_transfer_log row for an app. It records a transfer between a source and a
 * target org id of one OrgType, with its operate type and key. It also keeps the status, the reset
 * rate and the error log.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_right_transfer_log")
public class RightTransferLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    private String checkedObject;
    private String errLog;
    /**
     * exist = false keeps functionType out of every MyBatis-Plus insert, update and select. A row
     * read back therefore has it null; the value lives only on the object and in its JSON.
     */
    @TableField(exist = false)
    private TransferObjectType functionType;
    private String operateKey;
    private Integer operateStatus;
    private TransferOperateType operateType;
    private OrgType orgType;
    private Integer resetRate;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourceOrgId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long targetOrgId;
}
