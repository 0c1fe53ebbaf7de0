package com.zalmevel.ebuilder.form.client.service.permission.customsql;

import lombok.Data;

import java.util.List;

/**
 * SQL权限增加反馈
 */
@Deprecated
@Data
public class EBCustomSqlPermissionResult {
    /**
     * 是否允许添加
     * @deprecated
     */
    @Deprecated
    private boolean allowAdd;
    /**
     * 提示信息
     *
     * @deprecated
     */
    @Deprecated
    private String msg;
    /**
     * 查询权限对象
     */
    private List<EBCustomSqlPermission> permissionList;
}
