/*
 * Declares MyBatis queries for list search setup: searchable fields, quick and common filters,
 * filter sets, group sets, list rows and approval configuration, each limited by a tenant key.
 * Each method binds its arguments under the names given in @Param. Several lookups carry
 * @WeaverCacheComInfo with a cache key built from the first argument, an index built from the
 * method name plus its arguments, an expiry of 14400 and the table ebdf_list_filter.
 * getListQuickOrCommonFilterPhysical, getGroupCustomByListId and getListGroupSetByListId all build
 * their key from the listFilterDao prefix, so for one list id they share one key and differ only
 * by index.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.base.dto.view.PhysicalListFilterDto;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @description: 权限管理表
 **/
@Mapper
@AopClass
public interface RightSqlDao {
    /**
     * 搜索区域字段选择
     * @param listId
     * @param tenantKey
     * @param includeDetail
     * @return
     */
    List<Map<String, Object>> getFilterFieldsForSearch(@Param("listId") Long listId, @Param("tenantKey") String tenantKey,@Param("includeDetail") Boolean includeDetail);

    /**
     * 查询物理表
     * @param listId
     * @param tenantKey
     * @param includeDetail
     * @return
     */
    List<Map<String, Object>> getFilterFieldsForSearchPhysical(@Param("listId") Long listId, @Param("tenantKey") String tenantKey,@Param("includeDetail") Boolean includeDetail);

    /**
     * 获取模块字段信息，用于单值列表页搜索
     *
     * @param objId
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p0)",
            index = "{'getFilterFieldsForTop:',#p0,#p1}", expireTime = 14400, tableNames = "ebdf_list_filter", cacheModule = "EBUILDER_FORM",
            depict = "获取字段信息")
    List<Map<String, Object>> getFilterFieldsForTop(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);


    /**
     * 获取列表的快速、常用筛选
     *
     * @param listId
     * @param isAdvance
     * @return
     */
    List<ListFilter> getListQuickOrCommonFilter(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isAdvance") String isAdvance);


    /**
     * 获取列表的快速、常用筛选
     *
     * @param listId
     * @param isAdvance
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)",
            index = "{'getListQuickOrCommonFilterPhysical:',#p0,#p1,#p2}", expireTime = 14400, tableNames = "ebdf_list_filter", cacheModule = "EBUILDER_FORM",
            depict = "获取字段信息")
    List<ListFilter> getListQuickOrCommonFilterPhysical(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isAdvance") String isAdvance);


    /**
     * Fetches the quick and common filters by module id and tenant rather than by list id, with no
     * isAdvance filter. It returns ListFilter entities and has no cache annotation, while
     * getListQuickOrCommonFilterAllPhysical below takes the same arguments but is cached and
     * returns PhysicalListFilterDto rows.
     */
    List<ListFilter> getListQuickOrCommonFilterAll(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取列表的快速、常用筛选
     *
     * @param objId
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDaoForObj.getKey(#p0)",
            index = "{'getListQuickOrCommonFilterPhysical:',#p0,#p1}", expireTime = 14400, tableNames = "ebdf_list_filter", cacheModule = "EBUILDER_FORM",
            depict = "获取字段信息")
    List<PhysicalListFilterDto> getListQuickOrCommonFilterAllPhysical(@Param("objId") Long objId, @Param("tenantKey") String tenantKey );




    /**
     * Loads one filter set by its id and tenant. With a single-object return type, MyBatis gives
     * null when no row matches and throws if the query yields more than one row.
     * RightSqlFilterSetDao declares the same method and parameter names.
     */
    ListFilterSet getListFilterSet(@Param("id") Long id, @Param("tenantKey") String tenantKey);


    /**
     * Returns every filter set under one list for the tenant. With a List return type MyBatis
     * yields an empty list, not null, when nothing matches.
     */
    List<ListFilterSet> getListFilterSetByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * 获取列表
     *
     * @param id
     * @return
     */
    com.zalmevel.ebuilder.form.common.entity.list.List selectByPrimaryKey(@Param("id") Long id);

    /**
     * 返回已配置的提交后
     * @param objIds
     * @return
     */
    List<Map<String,Object>> getRelateApprovalConfigList(@Param("tenantKey") String tenantKey,@Param("objIds") List<Long> objIds);

    /**
     * 获取 预置、自定义
     *
     * @param listId
     * @param tenantKey
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)", index = "{'getGroupCustomByListId:',#p0,#p1}", expireTime = 14400, tableNames = "ebdf_list_filter",
            cacheModule = "EBUILDER_FORM", depict = "获取搜索配置")
    List<ListFilter> getGroupCustomByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * 获得子级
     *
     * @param groupIds
     * @param tenantKey
     * @return
     */
    List<ListGroupSet> getByGroupIds(@Param("groupIds") List<Long> groupIds, @Param("tenantKey") String tenantKey);

    /**
     * 查询分类
     *
     * @param listId
     * @param tenantKey
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)", index = "{'getListGroupSetByListId:',#p0,#p1}", expireTime = 14400, tableNames = "ebdf_list_filter",
            cacheModule = "EBUILDER_FORM", depict = "获取自定义分类搜索配置项")
    List<ListGroupSet> getListGroupSetByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);


    /**
     * 获取非明细模块设置位置
     *
     * @param tenantKey
     * @param objId
     * @return
     */
    List<Map<String, Object>> getOtherFieldsForFilter(@Param("objId") String objId, @Param("tenantKey") String tenantKey);


}
