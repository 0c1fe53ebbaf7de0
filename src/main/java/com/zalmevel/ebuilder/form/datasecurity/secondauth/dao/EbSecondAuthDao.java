/*
 * MyBatis mapper for second-authentication settings: main rows keyed by tenant, mould code and
 * item code, and detail rows per object or view. Reads of the main entity and of object and view
 * details go through WeaverCacheComInfo caching, while inserts, updates and deletes are plain
 * mapper statements. Each @Param name is the name the mapped SQL uses to bind that argument.
 */
package com.zalmevel.ebuilder.form.datasecurity.secondauth.dao;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth.EbSecondAuthDetailEntity;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth.EbSecondAuthMainEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 二次验证
 */
@Mapper
@AopClass
public interface EbSecondAuthDao {

    List<EbSecondAuthDetailEntity> getSecondAuthListDatas(@Param("tenantKey") String tenantKey,
                                                          @Param("mouldCode") String mouldCode,
                                                          @Param("itemCode") String itemCode,
                                                          @Param("targetType") int targetType);

    /**
     * The cache key groups entries by tenantKey (#p0). The index joins the method name with
     * tenantKey, mouldCode and itemCode without separators, so "t1","form","btn" gives
     * "getSecondAuthMainEntity:t1formbtn". Null values are allowed into the cache, which matters
     * because this method returns null when no row matches.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).secondAuthDao.getKey(#p0)",
            index = "'getSecondAuthMainEntity:'+#p0+#p1+#p2",
            expireTime = 14400,
            tableNames = {"ebdf_secondauth"},
            cacheModule = "EBUILDER_FORM",
            allowNullValues = true,
            depict = "获取二次验证主表信息")
    default EbSecondAuthMainEntity getSecondAuthMainEntity(@Param("tenantKey") String tenantKey,
                                     @Param("mouldCode") String mouldCode,
                                     @Param("itemCode") String itemCode){
        // This is a default method, so it runs in Java on top of the generated query below and
        // keeps only the first row that query returns.
        List<EbSecondAuthMainEntity> secondAuthMainEntityDao = getSecondAuthMainEntityDao(tenantKey, mouldCode, itemCode);
        if(Util.isNotEmpty(secondAuthMainEntityDao)){
            return secondAuthMainEntityDao.get(0);
        }
        return null;
    }
    List<EbSecondAuthMainEntity> getSecondAuthMainEntityDao(@Param("tenantKey") String tenantKey,
                                                 @Param("mouldCode") String mouldCode,
                                                 @Param("itemCode") String itemCode);

    void insertSecondAuthDetailInfo(EbSecondAuthDetailEntity detailEntity);

    /**
     * doubleAuth and isEnable are primitive ints, so they can never be null and every call passes
     * a value for both.
     */
    void updateSecondAuthDetailInfo(@Param("id") Long identityId,
                                    @Param("tenantKey") String tenantKey,
                                    @Param("doubleAuth") int doubleAuth,
                                    @Param("isEnable") int isEnable,
                                    @Param("verifier") String verifier);

    /**
     * The list argument is bound as ids, whatever the Java parameter is called; the mindmap and
     * kanban lookups below take the same shape.
     */
    List<ViewList> getOccupyNameInfo(@Param("ids") List<Long> isArr, @Param("tenantKey") String tenantKey);

    List<ViewList> getMindmapNameInfo( @Param("ids") List<Long> isArr, @Param("tenantKey") String tenantKey);

    List<ViewList> getKanbanNameInfo( @Param("ids") List<Long> isArr, @Param("tenantKey") String tenantKey);

    void insertMainAuthInfo(EbSecondAuthMainEntity mainEntity);

    /**
     * The argument order is tenantKey, id, itemCode, mouldCode, unlike the getters'
     * mouldCode-then-itemCode, and both codes are Strings, so swapping them still compiles.
     */
    void updateMainAuthInfo(@Param("tenantKey") String tenantKey,
                            @Param("id") Long id,
                            @Param("itemCode") String itemCode,
                            @Param("mouldCode") String mouldCode,
                            @Param("isEnable") int isEnable,
                            @Param("authType") String authType);

    /**
     * Keyed by viewId (#p1) rather than by tenant, with an index of tenantKey, viewId, viewType
     * and targetType, so one view's entries for different types are stored apart.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).secondAuthDao.getKey(#p1)",
            index = "'getSecAuthDetailViewInfo:'+#p0+#p1+#p2+#p3",
            expireTime = 14400,
            tableNames = {"ebdf_secondauth_detail"},
            cacheModule = "EBUILDER_FORM",
            allowNullValues = true,
            depict = "获取视图二次验证详情")
    EbSecondAuthDetailEntity getSecAuthDetailViewInfo(@Param("tenantKey") String tenantKey,
                                            @Param("viewId") Long viewId,
                                            @Param("viewType") String viewType,
                                            @Param("targetType") int targetType);

    /**
     * Same caching as the view lookup, but keyed by objId (#p1) and indexed by tenantKey, objId
     * and targetType.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).secondAuthDao.getKey(#p1)",
            index = "'getSecAuthDetailObjInfo:'+#p0+#p1+#p2",
            expireTime = 14400,
            tableNames = {"ebdf_secondauth_detail"},
            cacheModule = "EBUILDER_FORM",
            allowNullValues = true,
            depict = "获取表单二次验证详情")
    EbSecondAuthDetailEntity getSecAuthDetailObjInfo( @Param("tenantKey") String tenantKey,
                                                      @Param("objId") Long objId,
                                                      @Param("targetType") int targetType);

    void deleteDetailAuthInfo(@Param("ids") List<Long> collect, @Param("tenantKey") String tenantKey);

    EbSecondAuthDetailEntity getDetailInfo( @Param("tenantKey") String tenantKey,  @Param("id") Long id);

    List<EbSecondAuthDetailEntity> getDetailInfoById( @Param("tenantKey") String tenantKey, @Param("ids") List<Long> longs);
}
