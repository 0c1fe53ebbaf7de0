/*
 * Enumerates the two permission scopes. ALL is declared first, so its ordinal is 0 and WORKFLOW's
 * ordinal is 1.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum PermissionScope {
    /**
     * 全局默认权限范围
     */
    ALL,

    /**
     * 基于流程数据创建人的权限
     */
    WORKFLOW
}
