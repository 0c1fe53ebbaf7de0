/*
 * Serves permission configuration reads for forms, mostly by forwarding each call to PermissionDao
 * and adding a fresh TPSearchDto built from OpenEnum.OPEN as the last argument. The condition
 * checks take another route: they build SQL text from a table name or alias, an optional id filter
 * and a caller-supplied condition fragment, then run it through EbBaseSelectService with the given
 * Obj and user. Id lists are split into chunks of 1000, each chunk is queried on its own, and the
 * results are joined in chunk order. The field lookups read the object's table type from
 * ComInfoCache and choose the physical or the default DAO query from it.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.google.common.collect.Lists;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.AdviceBeanUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PermissionMergeService {
    @Autowired
    private PermissionDao permissionDao;
    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;
    @Autowired
    private AdviceBeanUtil adviceBeanUtil;
    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    private Integer mtPermissionFlag = PermissionOpenEnum.OPEN.getId();
    private Integer All = null;

    /**
     * 表单管理界面获取权限数据
     */
    public List<Permission> getPermissionByBelongId(String tenantKey, Long belongId) {

        // Unlike the other lookups, this one passes the shared static TPSearchDto.thirdPartyConfig
        // instead of a new OPEN search object.
        return permissionDao.getPermissionByBelongId(tenantKey, belongId,TPSearchDto.thirdPartyConfig);
    }

    public List<Permission> getPermissionsByIds(@Param("ids") List<String> ids) {
        // The tenant comes from the current user context through UserUtils, not from the caller.
        String tenantKey = UserUtils.getCurrentTenantKey();
        return permissionDao.getPermissionsByIds(ids, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getPermissionByLayoutId(String tenantKey, Long layoutId) {
        return permissionDao.getPermissionByLayoutId(tenantKey, layoutId,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getPermissionsByParams(Permission permission) {
        return permissionDao.getPermissionsByParams(permission,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getPermissionsByTypes(Permission permission, CodeType... codeTypes) {
        return permissionDao.getPermissionsByTypes(permission.getTenantKey(), permission, codeTypes,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getExtraSystemPermission(Long belongId, CodeType[] codeTypes, String tenantKey) {
        return permissionDao.getExtraSystemPermission(belongId, codeTypes, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getExtraGeneralPermission(Long belongId, @Param("belong") String belong, String tenantKey) {
        return permissionDao.getExtraGeneralPermission(belongId, belong, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getPermissionsByRoleId(String tenantKey, Long roleId) {
        return permissionDao.getPermissionsByRoleId(tenantKey,roleId,new TPSearchDto(OpenEnum.OPEN));
    }

    @Deprecated
    public List<SimplePermission> getPermissions(String tenantKey, Long objId, String orgIds, String fieldIds) {
        return permissionDao.getPermissions(tenantKey, objId, orgIds, fieldIds,new TPSearchDto(OpenEnum.OPEN));
    }

    //根据权限key查找权限 数据权限
    public List<Permission> getDataPermissions(String tenantKey, Long objId, boolean isFlow) {
        return permissionDao.getDataPermissions(tenantKey, objId, isFlow,new TPSearchDto(OpenEnum.OPEN));
    }

    //根据权限key查找权限 数据权限— 获取仅针对共享的权限
    public List<Permission> getDataPermissionsForShared(String tenantKey, Long objId, boolean isFlow) {
        return permissionDao.getDataPermissionsForShared(tenantKey, objId, isFlow,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取仅针对共享的权限(包含流程
    public List<Permission> getDataPermissionsForSharedContainsWorkflow(String tenantKey, Long objId) {
        return permissionDao.getDataPermissionsForSharedContainsWorkflow(tenantKey, objId,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取谁创建的
    public List<Permission> getCreatorPermissions(@Param("creatorRelated") Integer creatorRelated, Long belongId) {
        return permissionDao.getCreatorPermissions(creatorRelated, belongId,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取历史数据的权限配置
    public List<Permission> getPermissionForOldData(Long belongId) {
        return permissionDao.getPermissionForOldData(belongId,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取历史流程数据的权限配置
    public List<Permission> getWFPermissionForOldData(Long belongId) {
        return permissionDao.getWFPermissionForOldData(belongId,new TPSearchDto(OpenEnum.OPEN));
    }

    //根据权限key查找权限 其他权限
    public List<Permission> getGeneralPermissions(Long objId, String tenantKey, @Param("rightType") String rightType, @Param("belong") String belong) {
        return permissionDao.getGeneralPermissions(objId, tenantKey, rightType, belong,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getGeneralPermissionsByObjIds(@Param("objIds")List<Long> objIds, String tenantKey, @Param("rightType") String rightType, @Param("belong") String belong) {
        return permissionDao.getGeneralPermissionsByObjIds(objIds, tenantKey, rightType, belong,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取全部权限
    public List<Permission> getAllWFPermissions(Long objId, String tenantKey) {
        return permissionDao.getAllWFPermissions(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取所有当前表单有分权给我的数据
    public List<Permission> getObjEbuilderPermissions(Long objId, String tenantKey) {
        return permissionDao.getObjEbuilderPermissions(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取流程监控所有当前表单有分权给我的数据
    public List<Permission> getObjMonitorPermissions(Long objId, @Param("rightType") String rightType, String tenantKey) {
        return permissionDao.getObjMonitorPermissions(objId, rightType, tenantKey,new TPSearchDto(OpenEnum.OPEN));
    }

    public List<Permission> getDefaultPermissionByBelongId(Page page, String tenantKey, Long objId, boolean isFlow, @Param("sqlWhere") String sqlWhere) {
        return permissionDao.getDefaultPermissionByBelongId(page, tenantKey, objId, isFlow, sqlWhere,new TPSearchDto(OpenEnum.OPEN));
    }

    //获取表单导入导出权限
    public List<Permission> getImpExpPermissions(String tenantKey, Long belongId) {
        return permissionDao.getImpExpPermissions(tenantKey, belongId,new TPSearchDto(OpenEnum.OPEN));
    }

    public int getDefaultPermissionCount(String tenantKey, Long objId, boolean isFlow, String defaultShareSqlWhere) {
        // This count query passes no TPSearchDto, unlike the paged list query
        // getDefaultPermissionByBelongId.
        return permissionDao.getDefaultPermissionCount(tenantKey, objId, isFlow, defaultShareSqlWhere);
    }

    public Integer getSecLevelById(Long employeeId) {
        return permissionDao.getSecLevelById(employeeId);
    }

    public List<Integer> getALlTargetType(String permissionTableName) {
        return permissionDao.getALlTargetType(permissionTableName);
    }

    public void deleteNotExistType(List<Integer> notExistType, String permissionId) {
        permissionDao.deleteNotExistType(notExistType, permissionId);
    }

    @Deprecated
    public int checkPermissionCondition(Long dataId, String tableNameAlias, String conditionSql) {
        return permissionDao.checkPermissionCondition(dataId, tableNameAlias, conditionSql);
    }

    public int checkPermissionConditionV1(Obj obj,Long dataId, String tableNameAlias, String conditionSql,SimpleEmployee user) {
        // The "where 1=1" lets conditionSql be appended unchanged, so the fragment must start with
        // a connective. For example, alias "t a" and " and a.status=1" give "select count(*) from
        // t a where 1=1 and a.status=1". With an empty condition the count covers the whole table.
        StringBuilder sql = new StringBuilder("select count(*) from ").append(tableNameAlias).append(" where 1=1 ");
        if(!Util.isEmpty(conditionSql)){
            sql.append(conditionSql);
        }
        // An empty parameter list is passed, so any values the condition needs must already be
        // written into conditionSql.
        return ebBaseSelectService.executeCountSql(sql.toString(), Collections.emptyList(),obj,user);
    }

    @Deprecated
    public int checkPermissionConditionNew(Long dataId, String tableNameAlias, String conditionSql) {
        return permissionDao.checkPermissionConditionNew(dataId, tableNameAlias, conditionSql);
    }

    @Deprecated
    public List<Long> permissionConditionDatas(String backId, List<Long> dataIds, String idAlias, String tableNameAlias, String conditionSql) {
        // Lists.partition gives consecutive views of at most 1000 ids each. For example, 2500 ids
        // become chunks of 1000, 1000 and 500, with one DAO call per chunk.
        List<List<Long>> partition = Lists.partition(dataIds, 1000);
        // The list is presized to the input count, and each chunk's results are appended in chunk
        // order.
        List<Long> ids = new ArrayList<>(dataIds.size());
        partition.forEach(idList -> ids.addAll(permissionDao.permissionConditionDatas(backId, idList, idAlias, tableNameAlias, conditionSql)));
        return ids;
    }

    public List<Long> permissionConditionDatasV1(Obj obj,String backId, List<Long> dataIds, String idAlias, String tableNameAlias, String conditionSql,SimpleEmployee user) {
        // This uses the same 1000-id chunking, but each chunk goes through
        // partitionPermissionConditionDatas and EbBaseSelectService instead of the DAO.
        List<List<Long>> partition = Lists.partition(dataIds, 1000);
        List<Long> ids = new ArrayList<>(dataIds.size());
        partition.forEach(idList -> ids.addAll(partitionPermissionConditionDatas(obj,backId, idList, idAlias, tableNameAlias, conditionSql,user)));
        return ids;
    }
    /**
     * Builds "select backId from table where idAlias in (ids)" and appends conditionSql straight
     * after the closing parenthesis, so the fragment must begin with a connective such as " and".
     * Ids are turned into text with Util.null2String and joined by commas, so ids [5,7] with
     * idAlias "t.id" give "where t.id in (5,7)". Its only caller is permissionConditionDatasV1,
     * and Lists.partition yields no chunk for an empty list, so the IN list is never empty on that
     * path.
     */
    private List<Long> partitionPermissionConditionDatas(Obj obj,String backId, List<Long> dataIds, String idAlias, String tableNameAlias, String conditionSql,SimpleEmployee user){
        StringBuilder sql = new StringBuilder("select ").append(backId).append(" from ").append(tableNameAlias).append(" where ")
                .append(idAlias).append(" in (").append(dataIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
        if(Util.isNotEmpty(conditionSql)){
            sql.append(conditionSql);
        }
        return ebBaseSelectService.getDataIds(sql.toString(), Collections.emptyList(),obj,user);
    }

    @Deprecated
    public List<Long> permissionConditionDatasNew(String backId, List<Long> dataIds, String idAlias, String tableNameAlias, String conditionSql) {
        List<List<Long>> partition = Lists.partition(dataIds, 1000);
        List<Long> ids = new ArrayList<>(dataIds.size());
        // Same 1000-id chunking as permissionConditionDatas, calling the DAO's
        // permissionConditionDatasNew query for each chunk.
        partition.forEach(idList -> ids.addAll(permissionDao.permissionConditionDatasNew(backId, idList, idAlias, tableNameAlias, conditionSql)));
        return ids;
    }

    /**
     * Same SQL pattern with no id filter: it returns backId for every row that matches
     * conditionSql, or for every row when the condition is empty.
     */
    public List<Long> getPhysicalDataIdsCheckCondition(Obj obj, String backId, String tableNameAndAlias, String conditionSql,SimpleEmployee user){
        StringBuilder sql = new StringBuilder("select ").append(backId).append(" from ").append(tableNameAndAlias)
                .append(" where 1=1 ");
        if(Util.isNotEmpty(conditionSql)){
            sql.append(conditionSql);
        }
        // The SQL adds no ORDER BY, so the ids come back in whatever order the select service
        // gives them.
        return ebBaseSelectService.getDataIds(sql.toString(), Collections.emptyList(),obj,user);
    }

    public List<Long> getPhysicalDataIdsCheckConditionNew(Obj obj, String backId,
                                                          String tableNameAndAlias, String conditionSql,SimpleEmployee user) {
        // Delegates unchanged to getPhysicalDataIdsCheckCondition, so the two methods always
        // return the same result.
        return getPhysicalDataIdsCheckCondition(obj, backId, tableNameAndAlias, conditionSql,user);
    }

    public Permission getPermissionById(Long permissionConfigId) {
        return permissionDao.getPermissionById(permissionConfigId);
    }

    public Permission getPermissionById(Long permissionConfigId, String tenantKey, OpenEnum openType) {
        return permissionDao.getPermissionById(permissionConfigId);
    }

    public String getTableTypeByBelongId(Long permissionId) {
        return permissionDao.getTableTypeByBelongId(permissionId);
    }

    public List<Map<String, Object>> getPermissionField(Long objId, String tenantKey) {
        // The object's metadata is read from ComInfoCache rather than the database, and its table
        // type chooses the DAO query below.
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        List<Map<String, Object>> results;
        // The comparison is made on the literal, so only the exact string "physical" selects the
        // physical-table query. Any other value, including null, takes the default query.
        if ("physical".equals(obj.getTableType())) {
            results = permissionDao.getPermissionFieldPhysical(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
        } else {
            results = permissionDao.getPermissionField(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
        }
        return results;
    }

    public List<Map<String, Object>> getPermissionDetailField(Long objId, String tenantKey) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        List<Map<String, Object>> results;
        // Same physical or default split as getPermissionField, applied to the detail-field
        // queries.
        if ("physical".equals(obj.getTableType())) {

            results = permissionDao.getPermissionDetailFieldPhysical(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
        } else {
            results = permissionDao.getPermissionDetailField(objId, tenantKey,new TPSearchDto(OpenEnum.OPEN));
        }
        return results;
    }

    public List<Permission> getCreatorSelfPermissions(Long objId, String tenantKey, String rightType, String belong) {
        return permissionDao.getCreatorSelfPermissions(objId, tenantKey, rightType, belong,new TPSearchDto(OpenEnum.OPEN));
    }
}
