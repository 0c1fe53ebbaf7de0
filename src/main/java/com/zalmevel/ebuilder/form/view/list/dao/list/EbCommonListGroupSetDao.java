/*
 * Declares the MyBatis mapper for group-set rows, on top of the generic CRUD methods from
 * BaseMapper<EbCommonListGroupSetPO>. It reads group sets by group ids, by list id, or by filter
 * ids. Two of those reads are cached under a key built from the listId argument. It also offers a
 * bulk insert and a list-scoped "not in" delete, which has two overloads.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListGroupSetPO;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface EbCommonListGroupSetDao extends BaseMapper<EbCommonListGroupSetPO> {

    /**
     * The int result is the row count that MyBatis reports for the statement.
     */
    int batchInsert(@Param("list") List<ListGroupSet> set);

    List<ListGroupSet> getByGroupIds(@Param("groupIds") List<Long> groupIds, @Param("tenantKey") String tenantKey);

    /**
     * The index is a SpEL inline list of the method tag, listId, groupIds and tenantKey, so each
     * of the three arguments is part of the entry's identity. The cacheKey uses the listFilterDao
     * prefix on listId. expireTime evaluates to 14400.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)", index = "{'getByGroupIdsAndListId:',#p0,#p1,#p2}", expireTime = 60 * 240, tableNames = "ebdf_list_group_set", cacheModule = "EBUILDER_FORM", depict = "获取搜索配置")
    List<ListGroupSet> getByGroupIdsAndListId(@Param("listId") Long listId, @Param("groupIds") List<Long> groupIds, @Param("tenantKey") String tenantKey);

    /**
     * Despite the method name, this read takes filter ids, and it is not cached.
     */
    List<ListGroupSet> getByGroupIdsForShowFilter(@Param("filterIds") List<Long> filterIds, @Param("tenantKey") String tenantKey);

    /**
     * This method shares the listFilterDao prefix on listId with getByGroupIdsAndListId. Its index
     * holds only listId and tenantKey, and its tableNames value is "ebdf_list_filter".
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)", index = "{'getListGroupSetByListId:',#p0,#p1}", expireTime = 60 * 240, tableNames = "ebdf_list_filter", cacheModule = "EBUILDER_FORM", depict = "获取搜索配置")
    List<ListGroupSet> getByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * MyBatis binds mapper methods to statements by method name. This overload and the
     * four-argument one below therefore share a single mapped statement, and here thirdPartyFlag
     * is not passed.
     */
    @Deprecated
    void deleteListGroupSetByListAndNotIn(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("ids") List<Long> notInIds);

    void deleteListGroupSetByListAndNotIn(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("ids") List<Long> notInIds, @Param("thirdPartyFlag") int thirdPartyFlag);
}
