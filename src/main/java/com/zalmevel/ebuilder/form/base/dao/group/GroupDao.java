/*
 * MyBatis mapper for list groups. It covers the old single-record calls keyed by list id and view
 * type, batch insert and selective update of ListGroup rows, and deletes by ids or of a list's
 * groups outside a kept id set. It also provides lookups by list, field or id. The current
 * getByListId is cached through its annotation, while the deprecated overload is not.
 */
package com.zalmevel.ebuilder.form.base.dao.group;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface GroupDao {
    /**
     * Returns the group settings of one list and view type as an untyped map.
     */
    Map<String,Object> getGroupinfo(@Param("listid") Long listId, @Param("viewtype") String viewType);
    void AddGroupinfo(@Param("id") Long groupId, @Param("colorShowType") int colorShowType, @Param("groupField") long groupField, @Param("viewtype") String viewType, @Param("listId") long listId);
    long updateGroupinfo(@Param("colorShowType") int colorShowType,@Param("groupField") int groupField, @Param("groupid") int groupid, @Param("viewtype") String viewtype);
    void deleteGroupinfo(@Param("groupid") long groupid);

    int updateBatchSelective(List<ListGroup> updateList);

    int batchInsert(@Param("list") List<ListGroup> insertList);

    @Deprecated
    void deleteListGroupNotIn(@Param("ids") List<String> ids, @Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * Preferred over the deprecated overload; thirdPartyFlag as the callers pass it: 0 the list's
     * own groups, 1 the third party's, 2 all of them (the list itself is the third party's).
     */
    void deleteListGroupNotIn(@Param("ids") List<String> ids, @Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("thirdPartyFlag") int thirdPartyFlag);

    @Deprecated
    List<ListGroup> getByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * The cache key expression uses only listId, while the index expression lists all four
     * arguments, so reads that differ in tenant, thirdPartyFlag or opened get separate index
     * entries. The expiry is 4*3600, that is 14400, and the annotation names table ebdf_group.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)" ,
            index = "{'getListGroupByListId:',#p0,#p1,#p2,#p3}",
            expireTime = 4*3600,
            tableNames = "ebdf_group",
            cacheModule = "EBUILDER_FORM",
            depict = "获取搜索配置"
    )
    List<ListGroup> getByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("thirdPartyFlag") int thirdPartyFlag,@Param("opened") int opened);

    /**
     * Returns group ids as strings, the same form deleteByIds and deleteListGroupNotIn accept.
     */
    List<String> selectIdByFieldIds(@Param("fieldIds") List<String> fieldIds, @Param("tenantKey") String tenantKey);

    List<ListGroup> getByFieldIds(@Param("fieldIds") List<Long> fieldIds,@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    void deleteByIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    List<ListGroup> getByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);
}
