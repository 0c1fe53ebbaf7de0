package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * 权限模板类型
 */

public enum PermissionTempType {
    /**
     * 应用权限模板
     */
    app_temp,
    /**
     * 应用+后续模块权限模板
     */
    only_form_temp,
    /**
     * 后续模块权限模板
     */
    form_common_temp,
    /**
     * 平台管理员生成器模块权限模板
     */
    form_temp;
}
