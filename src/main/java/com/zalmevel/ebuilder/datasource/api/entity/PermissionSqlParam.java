/*
 * Serializable pair of an SQL string and a permission key, held in plain accessors that store
 * values unchecked.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;

public class PermissionSqlParam implements Serializable {
    private String sql;
    private String permissionKey;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
    }
}
