/*
 * Maps one ebdf_reset_log row for MyBatis-Plus. It links an objId and a permissionId to a reset
 * key, an Integer status and a java.util.Date time.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_reset_log")
public class EbdfResetLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long permissionId;
    private String resetKey;
    private Integer resetStatus;
    private Date resetTime;
}
