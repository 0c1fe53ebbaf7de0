package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_permission")
public class PermissionPO extends EBBaseEntity {

    private String belong;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long belongId;
    private Integer codeType;
    private String conditionData;
    private String importType;
    private int isShowRebuild;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long orgId;
    private Integer orgType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refId;
    private String rightType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourcePermissionId;
    private String targetPermissionId;
}
