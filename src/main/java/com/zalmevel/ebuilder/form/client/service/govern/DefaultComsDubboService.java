/*
 * Implements ComsDubboService so that each of its nine methods returns null without reading its
 * arguments. Callers get null rather than an empty map, list or string, so code that iterates a
 * result or builds SQL from it must check for null first.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import com.zalmevel.ebuilder.form.common.entity.appsetting.ComsInfoEntity;
import com.zalmevel.ebuilder.form.common.entity.appsetting.GovernUnitPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 治理组织服务默认方法
 *
 */
public class DefaultComsDubboService implements ComsDubboService {
    private static Logger logger = LoggerFactory.getLogger(DefaultComsDubboService.class);

    @Override
    public Map<String, Object> syncOrg(Map<String, Object> param) {
        return null;
    }

    @Override
    public List<ComsInfoEntity> getComsInfoList(ComsInfoEntity comsInfoEntity) {
        return null;
    }

    @Override
    public Map<String, Object> getDimensionList(Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<String, Object> bindAppToDimension(Map<String, Object> param) {
        return null;
    }

    /**
     * Returns null instead of an SQL fragment. A caller that appends the result to a WHERE clause
     * by string concatenation would insert the text "null", so it must test the result first.
     */
    @Override
    public String getGovernUnitPermissionSql(GovernUnitPermission permission, Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<Long, String> getGovernPermissionSqlMap(List<Permission> permissions, Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<String, Object> getGovernPermissionSetting(Map<String, Object> param) {
        return null;
    }

    /**
     * Returns null rather than an empty nested map, so calling result.get(key) on it throws
     * NullPointerException.
     */
    @Override
    public Map<String, Map<String, String>> getUnitNameMap(String objId,Set<String> unitIdSet,SimpleEmployee user) {
        return null;
    }

    @Override
    public String preHandleGovernPermission(GovernUnitPermission permission, Map<String, Object> param) {
        return null;
    }
}
