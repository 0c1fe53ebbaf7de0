/*
 * Lists the kinds of extended permission lookup, and PermissionExtendDto uses singleData as its
 * default.
 */
package com.zalmevel.ebuilder.form.client.entity.permission.enums;

import java.io.Serializable;

public enum PermissionExtendTypeEnum implements Serializable {
    /**
     * 单条数据查询
     */
    singleData,
    /**
     * 创建权限
     */
    create,
    /**
     * 查看权限
     */
    read,
    /**
     * 编辑权限
     */
    edit,
    /**
     * 删除权限
     */
    delete;
}
