package com.zalmevel.ebuilder.form.core.dao.association.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_front_ass_permission")
public class FrontAssPermissionPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
}
