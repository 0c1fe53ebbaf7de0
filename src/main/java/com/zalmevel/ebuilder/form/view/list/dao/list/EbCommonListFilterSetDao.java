/*
 * Declares the MyBatis mapper for filter-field settings rows. It adds cached reads on top of the
 * generic CRUD methods inherited from BaseMapper<EbCommonListFilterSetPO>. The two read methods
 * are cached, and each cache key is built from the objId argument. The write methods take
 * tenantKey as a separate argument.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.dto.EbCommonListFilterSetModule;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface EbCommonListFilterSetDao extends BaseMapper<EbCommonListFilterSetPO> {

    /**
     * The index is built by plain string concatenation with no separators, so filterId 12,
     * tenantKey "t1" and objId 3 give "getListFilterSets:12t13". The cacheKey groups entries by
     * objId (#p2), and expireTime evaluates to 28800.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterSetDao.getKey(#p2)", index = "'getListFilterSets:'+#p0+#p1+#p2", expireTime = 480 * 60, tableNames = "ebdf_list_filter_set", cacheModule = "EBUILDER_FORM", depict = "获取筛选字段的配置列表")
    List<ListFilterSet> getListFilterSets(@Param("filterId") Long filterId, @Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * #p0.toArray() is called on filterIds, so the list must be non-null for the key to evaluate.
     * Arrays.toString keeps the list order, so [1, 2] gives "[1, 2]" and [2, 1] gives a separate
     * entry, even though the ids are the same.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterSetDao.getKey(#p2)", index = "'getListFilterSetsByFilterIds:'+T(java.util.Arrays).toString(#p0.toArray())+#p1+#p2", expireTime = 480 * 60, tableNames = "ebdf_list_filter_set", cacheModule = "EBUILDER_FORM", depict = "获取筛选字段的配置列表")
    List<ListFilterSet> getListFilterSetsByFilterIds(@Param("filterIds") List<Long> filterIds, @Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    @Deprecated
    void addListFilterSets(@Param("listFilterSets") List<ListFilterSet> listFilterSets);

    /**
     * The ids argument is a List<String>, even though filterId and objId are Long.
     */
    void deleteListFilterSetNotIn(@Param("ids") List<String> ids, @Param("filterId") Long filterId, @Param("tenantKey") String tenantKey);

    void deleteByFilterId(@Param("filterId") Long filterId, @Param("tenantKey") String tenantKey);

    /**
     * This method takes no tenant, filter or object argument, unlike the other reads here.
     */
    List<EbCommonListFilterSetModule> getListFilterSetsForOptKey();
}
