/*
 * A MyBatis mapper for permission records and for the data queries that check them. It covers
 * permission CRUD, lookups by belong id, layout, role, object or code types, and counts and pages
 * of the object data those permissions filter. Most reads also take a TPSearchDto, which is passed
 * through to the mapper as tpSearchDto. Several methods are deprecated and sit next to a New
 * variant with the same parameters.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PermissionDao {
    /**
     * Inserts the whole list in one call. The list is exposed to the mapper as "permissions".
     */
    void createPermissions(@Param("permissions") List<Permission> permissions);

    /**
     * The mapper must reach the entity's properties through the "p" prefix, for example p.id.
     */
    void add(@Param("p") Permission permission);

    List<Permission> getPermissionByBelongId(@Param("tenantKey") String tenantKey, @Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getPermissionByBelongType(List<String> belongTypes, @Param("tenantKey") String tenantKey, @Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * This is the only parameter, so the mapper can refer to it by any name.
     */
    String getTableTypeByBelongId(Long belongId);

    List<Permission> getPermissionsByIds(@Param("ids") List<String> ids, String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getPermissionByLayoutId(@Param("tenantKey") String tenantKey, @Param("layoutId") Long layoutId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getPermissionsByParams(Permission permission, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * codeTypes is an array of CodeType, which the mapper can iterate to match any of several
     * types.
     */
    List<Permission> getPermissionsByTypes(@Param("tenantKey") String tenantKey, @Param("permission") Permission permission, @Param("codeTypes") CodeType[] codeTypes, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getExtraSystemPermission(@Param("belongId") Long belongId, @Param("codeTypes") CodeType[] codeTypes, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getExtraGeneralPermission(@Param("belongId") Long belongId, @Param("belong") String belong, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void deletePermission(@Param("id") Long id);

    void updatePermissionById(Permission permission);

    /**
     * The parameter name is capitalised as "Permission", so the mapper must use that exact
     * spelling.
     */
    void updateChildPermission(@Param("Permission") Permission permission);

    void deletePermissionByBelongId(@Param("belongId") Long belongId);

    /**
     * The criteria come from the fields of data, limited to the given belongId.
     */
    void deletePerByModel(@Param("belongId") Long belongId, @Param("data") Permission data);

    void deletePermissionByRoleId(@Param("roleId") Long roleId);

    List<Permission> getPermissionsByRoleId(@Param("tenantKey") String tenantKey, @Param("roleId") Long roleId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void deletePermissionByIds(@Param("ids") List<String> ids);

    Integer getWorkflowCount(@Param("belongId") Long belongId);

    /**
     * orgIds and fieldIds are passed as single strings rather than as collections.
     */
    List<SimplePermission> getPermissions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("orgIds") String orgIds, @Param("fieldIds") String fieldIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getDataPermissions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("isFlow") boolean isFlow, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getDataPermissionsForShared(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("isFlow") boolean isFlow, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getDataPermissionsForSharedContainsWorkflow(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * Deprecated. checkPermissionConditionNew takes the same three parameters and returns the same
     * Integer.
     */
    @Deprecated
    Integer checkPermissionCondition(@Param("id") Long id, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    Integer checkPermissionConditionNew(@Param("id") Long id, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    /**
     * Runs conditionText against tableName for objId and returns the matching data ids.
     */
    List<Long> getDataIdsCheckCondition(@Param("objId") Long objId, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    /**
     * Deprecated, together with the New variant below it. Both address rows by the backId string
     * rather than by an objId.
     */
    @Deprecated
    List<Long> getPhysicalDataIdsCheckCondition(@Param("backId") String backId, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    @Deprecated
    List<Long> getPhysicalDataIdsCheckConditionNew(@Param("backId") String backId, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    List<Map<String, Object>> getPermissionField(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String, Object>> getPermissionFieldPhysical(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * Runs the complete SQL text passed in and returns an int count. The caller builds the whole
     * statement.
     */
    int executeCountSql(@Param("sql") String sql);

    /**
     * Runs the complete SQL text passed in and returns each row as a column-to-value map.
     */
    List<Map<String, Object>> executeSql(@Param("sql") String sql);

    Permission getPermissionById(@Param("id") Long id);

    List<Permission> getCreatorPermissions(@Param("creatorRelated") Integer creatorRelated, @Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getPermissionForOldData(@Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getWFPermissionForOldData(@Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String, Object>> getPermissionFieldForOld(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * isShowRebuild is a plain int, not a Boolean.
     */
    void updateRebuildStatus(@Param("permissionConfigId") Long permissionConfigId, @Param("tenantKey") String tenantKey, @Param("isShowRebuild") int isShowRebuild);

    List<Permission> getGeneralPermissions(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("rightType") String rightType, @Param("belong") String belong, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * This is the multi-object form of getGeneralPermissions, with objIds given as a list.
     */
    List<Permission> getGeneralPermissionsByObjIds(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey, @Param("rightType") String rightType, @Param("belong") String belong, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getAllWFPermissions(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Permission> getObjEbuilderPermissions(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    int getObjDataCount(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    int getPhysicalDataCount(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey);

    Page<Map<String, Object>> getDatas(Page page, @Param("backFields") List<String> backFields, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("startId") Long startId);

    /**
     * Same as getDatas, but limited to the listed dataIds instead of starting from an id.
     */
    Page<Map<String, Object>> getDataByDataId(Page page, @Param("backFields") List<String> backFields, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("dataIds") List<Long> dataIds);

    @Deprecated
    Page<Map<String, Object>> getPhysicalDatas(Page page, @Param("backFields") List<String> backFields, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tableName") String tableName, @Param("startId") Long startId);

    @Deprecated
    Page<Map<String, Object>> getPhysicalDataByDataId(Page page, @Param("backFields") List<String> backFields, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tableName") String tableName, @Param("dataIds") List<Long> dataIds);

    List<Integer> getALlTargetType(@Param("tableName") String tableName);

    void deleteNotExistType(@Param("types") List<Integer> types, @Param("permissionId") String permissionId);

    Integer getSecLevelById(@Param("employeeId") Long employeeId);

    List<Permission> getObjMonitorPermissions(@Param("objId") Long objId, @Param("rightType") String rightType, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * This method and getDefaultPermissionCount take the same filter: tenant, object, isFlow and
     * sqlWhere. The count method serves the total for this paged query, but it does not take the
     * tpSearchDto that this method receives.
     */
    List<Permission> getDefaultPermissionByBelongId(Page page, @Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("isFlow") boolean isFlow, @Param("sqlWhere") String sqlWhere, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    int getDefaultPermissionCount(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("isFlow") boolean isFlow, @Param("sqlWhere") String sqlWhere);

    List<Permission> getImpExpPermissions(@Param("tenantKey") String tenantKey, @Param("belongId") Long belongId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * The boolean result reports the outcome of the update on rows matching belong.
     */
    boolean updateHisFileRight(@Param("fileRight") String fileRight, @Param("belong") String belong);

    /**
     * Deprecated, as is its New variant. Both filter the given ids, addressed through idAlias, by
     * conditionText on tableName.
     */
    @Deprecated
    List<Long> permissionConditionDatas(@Param("backId") String backId, @Param("ids") List<Long> ids, @Param("idAlias") String idAlias, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    @Deprecated
    List<Long> permissionConditionDatasNew(@Param("backId") String backId, @Param("ids") List<Long> ids, @Param("idAlias") String idAlias, @Param("tableName") String tableName, @Param("conditionText") String conditionText);

    /**
     * Takes no parameters, so the statement runs without any tenant scope.
     */
    void updateRolePermissionHistoryData();

    List<Map<String, Object>> getPermissionDetailFieldPhysical(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String, Object>> getPermissionDetailField(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * The target table is chosen by the tableName argument.
     */
    void deleteByConfigId(@Param("permissionConfigIds") List<Long> permissionConfigIds, @Param("tableName") String tableName);

    List<Permission> getCreatorSelfPermissions(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("rightType") String rightType, @Param("belong") String belong, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Long> getObjIdsWithFieldEbuilderRightsByObjids(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    List<Permission> dynamicPermissionWithCondition(Long objId, String tenantKey);

    /**
     * The table to delete from is passed in as permissionTableName.
     */
    boolean deleteOldRolePermission(@Param("permissionTableName") String permissionTableName, @Param("tenantKey") String tenantKey, @Param("permissionConfigIds") List<Long> permissionConfigIds);

    List<Permission> getRolePermissions(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Deprecated, as are the two batch forms below it. They act on sourceIds in rightTableName and
     * stamp updateTime; the last also filters by permissionConfigIds.
     */
    @Deprecated
    boolean updateDeleteToNegative(@Param("sourceId") Long sourceId, @Param("rightTableName") String rightTableName, @Param("updateTime") Timestamp updateTime);

    @Deprecated
    boolean batchUpdateDeleteToNegative(@Param("sourceIds") List<Long> sourceIds, @Param("rightTableName") String rightTableName, @Param("updateTime") Timestamp updateTime);

    @Deprecated
    boolean batchUpdateDeleteToNegativeWithConfigId(@Param("sourceIds") List<Long> sourceIds, @Param("permissionConfigIds") List<Long> permissionConfigIds, @Param("rightTableName") String rightTableName, @Param("updateTime") Timestamp updateTime);

    /**
     * Returns paged ids from rightTableName, matched by source ids and config ids within one
     * tenant.
     */
    Page<Long> getPermissionDetailId(Page page, @Param("sourceIds") List<Long> sourceIds, @Param("permissionConfigIds") List<Long> permissionConfigIds, @Param("rightTableName") String rightTableName, @Param("tenantKey") String tenantKey);
}
