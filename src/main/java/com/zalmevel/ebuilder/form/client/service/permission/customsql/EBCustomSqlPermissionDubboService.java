/*
 * Declares the contract for adding, listing, deleting and updating custom SQL permissions. Add,
 * list and delete are scoped by objId, and each call passes the acting SimpleEmployee.
 */
package com.zalmevel.ebuilder.form.client.service.permission.customsql;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * The add result's allowAdd and msg are deprecated, which leaves permissionList as its only
 * current field.
 */
public interface EBCustomSqlPermissionDubboService {

    /**
     * 新增自定义sql权限
     */
    EBCustomSqlPermissionResult addCustomSqlPermission(List<EBCustomSqlPermission> ebCustomSqlPermissionList, Long objId, SimpleEmployee user);

    /**
     * 自定义sql权限查询自定义sql权限
     */
    List<EBCustomSqlPermission> getCustomSqlPermissionList(Long objId, SimpleEmployee user);

    /**
     * 删除自定义sql权限
     */
    Boolean deleteCustomSqlPermissionById(List<Long> ids, Long objId, SimpleEmployee user);

    /**
     * 更新自定义sql权限
     */
    Boolean updateCustomSqlPermisison(EBCustomSqlPermission ebCustomSqlPermission, SimpleEmployee user);

}
