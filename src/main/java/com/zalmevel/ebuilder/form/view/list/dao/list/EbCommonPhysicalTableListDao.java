/*
 * Declares the MyBatis mapper that reads a list's display columns and an object's fields. The four
 * column reads come in plain and V1 variants, and all four are cached with a cacheKey built from
 * listId (#p0) through the physicalTableListDao prefix. Entries for one list therefore share a key
 * and differ only by index. getEbuilderFields is not cached and is looked up by objId.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@AopClass
@Mapper
public interface EbCommonPhysicalTableListDao {

    /**
     * The index concatenates its parts with no separators: listId 5, tenantKey "t" and isMobile
     * "0" give "getListFields:5t0". expireTime evaluates to 14400.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).physicalTableListDao.getKey(#p0)", index = "'getListFields:'+#p0+#p1+#p2", expireTime = 60 * 240, tableNames = "ebdf_list_field", cacheModule = "EBUILDER_FORM", depict = "获取表格显示列")
    @Deprecated
    List<ListField> getListFields(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isMobile") String isMobile);

    /**
     * This variant keeps the "getListFields:" prefix but appends thirdPartyFlag. With the same
     * arguments plus flag 0, the index is "getListFields:5t00", so it never shares an entry with
     * getListFields.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).physicalTableListDao.getKey(#p0)", index = "'getListFields:'+#p0+#p1+#p2+#p3", expireTime = 60 * 240, tableNames = "ebdf_list_field", cacheModule = "EBUILDER_FORM", depict = "获取表格显示列")
    @Deprecated
    List<ListField> getListFieldsV1(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isMobile") String isMobile,
                                    @Param("thirdPartyFlag") int thirdPartyFlag);

    /**
     * The index has the same shape as getListFields but uses the "getListDetailFields:" prefix.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).physicalTableListDao.getKey(#p0)", index = "'getListDetailFields:'+#p0+#p1+#p2", expireTime = 60 * 240, tableNames = "ebdf_list_field", cacheModule = "EBUILDER_FORM", depict = "获取表格信息显示列")
    @Deprecated
    List<ListField> getListDetailFields(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isMobile") String isMobile);

    /**
     * Appending thirdPartyFlag separates these entries from those of getListDetailFields for the
     * same list, tenant and mobile value.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).physicalTableListDao.getKey(#p0)", index = "'getListDetailFields:'+#p0+#p1+#p2+#p3", expireTime = 60 * 240, tableNames = "ebdf_list_field", cacheModule = "EBUILDER_FORM", depict = "获取表格信息显示列")
    @Deprecated
    List<ListField> getListDetailFieldsV1(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("isMobile") String isMobile,
                                          @Param("thirdPartyFlag") int thirdPartyFlag);

    /**
     * This method has no cache annotation, so every call runs the query, and it is keyed by objId
     * rather than by listId.
     */
    List<Field> getEbuilderFields(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);
}
