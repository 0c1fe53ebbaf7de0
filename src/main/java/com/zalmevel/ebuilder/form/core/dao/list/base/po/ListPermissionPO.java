/*
 * Holds one ebdf_list_permission row for MyBatis-Plus. Lombok's @Data adds the accessors, and
 * equals and hashCode also compare the EBBaseEntity fields. The two Long ids, listId and orgId,
 * are written to JSON as strings through ToStringSerializer. That way values beyond JavaScript's
 * 2^53 safe integer range keep every digit.
 */
package com.zalmevel.ebuilder.form.core.dao.list.base.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_permission")
public class ListPermissionPO extends EBBaseEntity {

    private Integer containExtra;
    private Integer jobLevel;
    private String jobLevelText;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long orgId;
    private OrgType orgType;
    private String orgVirtualType;
    private Integer relation;
    private Integer roleLevel;
    private Integer thirdPartyFlag;
}
