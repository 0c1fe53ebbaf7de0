/*
 * MyBatis mapper used by the upgrade utilities for counting, raw paged selects, id-based updates,
 * per-tenant status updates, paged lookups of DBIdEntity ids and bulk system-flag updates. In this
 * document, UpdateConstructor chains getCount, executePageSelectSql and updateWithParam.
 * SyncHisDataStatusProcessor uses getCount, executePageSelectSql and updateDataStatus. Only
 * executePageSelectSql names its SQL source here: EbuilderSqlProvider.executePageSelectSql.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

@Mapper
public interface UpdateLoaclDataDao {

    /**
     * UpdateConstructor passes the ids read from one page, and primaryKey names the id column that
     * those ids are matched against.
     */
    int updateWithParam(Map<String, Object> setColumnValueMap, String tableName, List<Long> idList,String primaryKey);

    /**
     * tableName may be a plain table or a parenthesized subquery with an alias. whereSql comes
     * without a leading "where", as UpdateConstructor strips it and SyncHisDataStatusProcessor
     * passes " 1=1 ".
     */
    Long getCount(String tableName, String whereSql);


    /**
     * The SQL text is passed as "sql" and its bind values as "params". Both callers here pass an
     * empty list, and the page number and size travel in the Page argument.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executePageSelectSql")
    Page<Map<String, Object>> executePageSelectSql(Page page, @Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * 根据条件获取该表的主键ID和tenantKey
     *
     * @param tableName
     * @param whereSql
     */
    @Deprecated
    List<CaseInsensitiveMap<String, Object>> selectIdandTenantKey(String tableName, String primaryKey, String whereSql);

    /**
     * 根据条件获取该表的主键ID
     *
     * @param tableName
     * @param whereSql
     */
    @Deprecated
    List<Long> selectWithCondition(String tableName, String primaryKey, String whereSql);

    /**
     * 根据tenantKey处理对应本地表数据的status
     *
     * @param tableName
     * @param tenantKey
     */
    void updateDataStatus(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey);

    List<String> getAllTenantKeyByTable(String tableName, boolean withDeleted);

    /**
     * The same lookup as the two-argument overload, with a Page added for paging.
     */
    List<String> getAllTenantKeyByTable(String tableName, boolean withDeleted, Page page);

    /**
     * 获取需刷新系统字段的form_id
     *
     * @param page
     */
    Page<DBIdEntity> getNeedFreshSystemFieldFormId(Page<DBIdEntity> page,@Param("tenantKey")String tenantKey);

    Page<DBIdEntity> getNeedFreshSystemLayoutFormId(Page<DBIdEntity> dbIdEntityPage,@Param("tenantKey")String tenantKey);

    Page<DBIdEntity> getFormIdExistSysAndNoSysField(Page<DBIdEntity> dbIdEntityPage);

    Page<DBIdEntity> getFormIdExistSysAndNoSysLayout(Page<DBIdEntity> dbIdEntityPage);

    Page<DBIdEntity> ebBackFormId(Page<DBIdEntity> dbIdEntityPage);

    Page<DBIdEntity> getObjDBIdEntityForAssociation(Page<DBIdEntity> page, String assistType, @Param("tenantKey") String tenantKey);

    Page<DBIdEntity> getNoBtnTypeObj(Page page,@Param("buttonType") String buttonType, @Param("tenantKey") String tenantKey);

    List<String> getObjTenantKeyForAssociation(String assistType);

    Page<DBIdEntity> getNeedFreshSystemSubFormTableId(Page<DBIdEntity> page);

    Page<DBIdEntity> getNeedFreshSystemPanelFieldFormId(Page<DBIdEntity> page,@Param("tenantKey") String tenantKey);

    void updateSystemField(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey, @Param("systemField") Integer systemField);

    void updateSystemPanelField(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey, @Param("systemField") Integer is_system);

    void updateSystemFormTable(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey, @Param("systemTable") Integer systemTable);

    void updateLayoutIsSys(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey, @Param("isSys") Integer isSys);

    void updateFormTableFieldSystem(@Param("appId") Long appId, @Param("tenantKey") String tenantKey, @Param("systemField") Integer systemField);

    List<TenantKeyEntity> getAllTenantKey();

}
