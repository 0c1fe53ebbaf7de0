/*
 * Implements the custom SQL permission service as a no-op: each method ignores its arguments and
 * returns null, so callers get null instead of an empty list, false or a result object.
 */
package com.zalmevel.ebuilder.form.client.service.permission.customsql;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * ebuilder默认实现，不做任何处理
 */
public class DefaultEBCustomSqlPermissionDubboServiceImpl implements EBCustomSqlPermissionDubboService {

    @Override
    public EBCustomSqlPermissionResult addCustomSqlPermission(List<EBCustomSqlPermission> permissionList, Long objId, SimpleEmployee user) {
        // Callers that read permissionList from the result must check for null first.
        return null;
    }

    @Override
    public List<EBCustomSqlPermission> getCustomSqlPermissionList(Long objId, SimpleEmployee user) {
        return null;
    }

    @Override
    public Boolean deleteCustomSqlPermissionById(List<Long> ids, Long objId, SimpleEmployee user) {
        return null;
    }

    @Override
    public Boolean updateCustomSqlPermisison(EBCustomSqlPermission ebCustomSqlPermission, SimpleEmployee user) {
        return null;
    }
}
