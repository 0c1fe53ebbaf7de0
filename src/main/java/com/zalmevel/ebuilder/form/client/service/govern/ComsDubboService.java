/*
 * Declares the operations on governance organization units: syncing the org structure, reading
 * organization and dimension info, binding an app to a dimension, building data-permission SQL
 * from governance units, and mapping unit IDs to names. Most methods take and return loose
 * Map<String, Object> values, so the accepted keys are set by each implementation rather than by
 * this contract.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import com.zalmevel.ebuilder.form.common.entity.appsetting.ComsInfoEntity;
import com.zalmevel.ebuilder.form.common.entity.appsetting.GovernUnitPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ComsDubboService {
    //同步组织架构
    Map<String, Object> syncOrg(Map<String, Object> param);

    //获取组织维度信息
    List<ComsInfoEntity> getComsInfoList(ComsInfoEntity comsInfoEntity);

    //获取维度列表信息
    Map<String, Object> getDimensionList(Map<String, Object> param);

    //维度绑定应用
    Map<String, Object> bindAppToDimension(Map<String, Object> param);

    //基于治理组织构造数据权限sql
    String getGovernUnitPermissionSql(GovernUnitPermission permission,Map<String, Object> param);

    //构造各权限对应的治理组织数据权限sql
    Map<Long, String> getGovernPermissionSqlMap(List<Permission> permissions, Map<String, Object> param);

    //获取治理权限设置
    Map<String, Object> getGovernPermissionSetting(Map<String, Object> param);

    //根据组织ID获取组织名称映射
    Map<String, Map<String, String>> getUnitNameMap(String objId,Set<String> unitIdSet,SimpleEmployee user);

    //治理权限预处理
    String preHandleGovernPermission(GovernUnitPermission permission, Map<String, Object> param);
}
