/*
 * Stand-in for the platform UI component library (table, browser, search, permission): PermissionFormListParam, written from its callers in this repository.
 */
package com.zalmevel.common.component.permission.table.model;

import lombok.Data;

import java.io.Serializable;

/**
 * Query of the permission share list screen.
 */
@Data
public class PermissionFormListParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String permissionId;
    private long current = 1;
    private int pageSize = 10;
    private long id;
    private String keywords;
    private Integer permissionType;
    private String sourceId;
    private String ids;
    private String tableName;
}
