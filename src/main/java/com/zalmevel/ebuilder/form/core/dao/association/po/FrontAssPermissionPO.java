/*
 * Maps one row of table ebdf_front_ass_permission through MyBatis-Plus, adding permission scope
 * columns (org, condition, show levels, role and job levels, matrix data, layouts) to those
 * inherited from EBBaseEntity. Lombok @Data supplies the accessors, and equality also compares the
 * base entity's fields.
 */
package com.zalmevel.ebuilder.form.core.dao.association.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_front_ass_permission")
public class FrontAssPermissionPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /* the permission it is converted from and back to (AssociationPermission), as an association's permission keeps it */
    private OrgType orgType;
    private Long orgId;
    private Long conditionId;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    private String containsSup;
    private String containsLow;
    private Integer roleLevel;
    private Integer jobLevel;
    private String jobLevelText;
    /**
     * relation and containExtra are primitive int, so an object can never hold null here and a new
     * one starts at 0.
     */
    private int relation;
    private int containExtra;
    private String conditionData;
    private String orgVirtualType;
    private Integer thirdPartyFlag;
    private String matrixValueRelation;
    private String matrixConditionData;
    private String pcLayoutId;
    private String mobileLayoutId;
}
