/*
 * Carries a permission value together with the module key it belongs to, the number of the table
 * whose field it uses, and a unique permission-library ID, on top of what it inherits from
 * BaseEntity. Each field is set and read through a plain accessor, and the two int fields default
 * to 0 until set.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 权限中出现的关键字
 */

public class PermissionKey extends BaseEntity{


    /**
     * 权限值
     */
    private int permissionKey;
    /**
     * 模块key
     */
    private String moduleKey;
    /**
     * 取第几个表的字段
     */
    private int tableNum;


    /**
     * 权限库唯一id
     */
    private String permissionUuid;

    public int getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(int permissionKey) {
        this.permissionKey = permissionKey;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public int getTableNum() {
        return tableNum;
    }

    public void setTableNum(int tableNum) {
        this.tableNum = tableNum;
    }

    public String getPermissionUuid() {
        return permissionUuid;
    }

    public void setPermissionUuid(String permissionUuid) {
        this.permissionUuid = permissionUuid;
    }
}
