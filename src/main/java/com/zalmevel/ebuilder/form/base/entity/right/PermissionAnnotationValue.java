/*
 * Holds table, alias, permission, tenant, user and SQL string values as a Lombok bean with
 * accessors, equals, hashCode, toString, both constructors and a builder.
 */
package com.zalmevel.ebuilder.form.base.entity.right;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PermissionAnnotationValue {
    private String mainDataTable;
    private String mainDataTableAlias;
    private String permissionId;
    private String permissionType;
    private String permissionSubordinate;
    private String primaryKey;
    /** 查询符号 */
    private String permissionTypeCompare;
    /** 租户key */
    private String tenantKey;
    private String currentUserId;
    private String rightSql;
    private String permissionExtra;
}
