/*
 * Declares operations that each take one PermissionForDatasourceDto and either build permission
 * SQL text, check a permission as a boolean, or list Permission records for a data id.
 */
package com.zalmevel.ebuilder.form.base.service.permission.config;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;

import java.util.List;

/**
 * Every method takes the same dto type as its only argument, so one request shape serves SQL
 * building, permission checks and permission lookup.
 */
public interface PermissionForDatasourceRelatedService {

    /**
     * 单表单构建某数据的可编辑级及以上sql
     * @param permissionForDatasourceDto
     * @return
     */
    String singleBuildEbFormPermissionSql(PermissionForDatasourceDto permissionForDatasourceDto);

    /**
     *  构建可编辑级 via sql
     * @param permissionForDatasourceDto
     * @return
     */
    String buildAllEbFormPermissionSql(PermissionForDatasourceDto permissionForDatasourceDto);

    /**
     * 校验员工对某个数据是否有某个权限
     * @param permissionForDatasourceDto
     * @return
     */
    boolean checkEbFormPermission(PermissionForDatasourceDto permissionForDatasourceDto);

    /**
     * 根据数据id获取权限信息
     * @param permissionForDatasourceDto
     * @return
     */
    List<Permission> getEbFormPermissionByDataId(PermissionForDatasourceDto permissionForDatasourceDto);
}
