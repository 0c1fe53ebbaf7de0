/*
 * A MyBatis mapper for virtual form records: lookups by form id or by list id, insert, update,
 * delete, and a few aggregate queries. The two lookups go through the WeaverCacheComInfo cache,
 * and every other method reaches the database directly. Most methods are scoped by tenantKey,
 * while update, updateObj and add take a whole entity as their only argument.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.virtualform;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface VirtualFormDao {
    /**
     * The result is cached for an expireTime of 4*60*60, that is 14400. The cache key comes from
     * the virtualFormDao prefix applied to the id (#p1). The index string joins 'getById:', the id
     * and the tenantKey (#p0), so equal ids from different tenants get separate entries.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).virtualFormDao.getKey(#p1)", index = "{'getById:',#p1,#p0}", expireTime = 4 * 60 * 60, cacheModule = "EBUILDER_FORM", depict = "获取旧虚拟表信息")
    Virtualform getById(@Param("tenantKey") String tenantKey, @Param("id") Long id);

    /**
     * Unlike getById, this key uses the listDao prefix applied to listId (#p1), so these entries
     * are grouped under list keys. The index joins 'getVirtualformByListId:', the listId and the
     * tenantKey.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#p1)", index = "{'getVirtualformByListId:',#p1,#p0}", expireTime = 4 * 60 * 60, cacheModule = "EBUILDER_FORM", depict = "获取旧虚拟表信息")
    Virtualform getByListId(@Param("tenantKey") String tenantKey, @Param("listId") Long listId);

    void update(Virtualform virtualform);

    void updateObj(Obj obj);

    int add(Virtualform virtualform);

    void delete(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    List<Long> getNotInnerVirtualFormIdByAppId(@Param("tenantKey") String tenantKey, @Param("appId") Long appId);

    /**
     * Returns the count for a join between the objects objId1 and objId2, using the joinType and
     * joinCondition text given together with the preFix and the tenant.
     */
    Integer getCountForListView(@Param("preFix") String preFix, @Param("tenantKey") String tenantKey, @Param("joinCondition") String joinCondition, @Param("objId1") Long objId1, @Param("objId2") Long objId2, @Param("joinType") String joinType);

    List<Long> getVirtualObjByObjs(@Param("objIds") Set<Long> objIds, @Param("tenantKey") String tenantKey);
}
