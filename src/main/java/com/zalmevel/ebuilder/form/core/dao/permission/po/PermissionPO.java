/*
 * Maps one ebdf_permission row for MyBatis-Plus. It carries an org reference (orgType with orgId)
 * and a belong and belongId pair. It also holds the condition data, the code type, and links to
 * other permissions and to an SQL template. Lombok generates the accessors, and an equals and
 * hashCode that include the EBBaseEntity fields.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_permission")
public class PermissionPO extends EBBaseEntity {

    private String belong;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long belongId;
    private CodeType codeType;
    private String conditionData;
    private String importType;
    private Integer isShowRebuild;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long orgId;
    private OrgType orgType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refId;
    private String rightType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourcePermissionId;
    /**
     * Unlike sourcePermissionId, this is a String. It gets no ToStringSerializer and is written to
     * JSON exactly as stored.
     */
    private String targetPermissionId;
    /** 1 for rights on the object's data. */
    private Integer permissionType;
    /** 1 while the right is in effect. */
    private Integer opened;
    /** The SQL template (ebdf_right_sql_temp) a custom-SQL right uses. */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rightSqlTempId;
}
