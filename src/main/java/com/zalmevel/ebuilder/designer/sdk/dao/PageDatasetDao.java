/*
 * Declares the MyBatis statements for page datasets. They read by page or ids and page through a
 * tenant's dataset ids. They also check existence, create, update and remove by ids or by page.
 * Removals take the caller's update time, and the @Param names are the names the mapped statements
 * use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Datasets of pages (ebdd_page_dataset). */
@Mapper
public interface PageDatasetDao {

    /**
     * Takes an isNoTenantPage flag alongside the tenant key, which passes into the statement
     * unchanged.
     */
    List<PageDatasetEntity> getListByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey, @Param("isNoTenantPage") boolean isNoTenantPage);

    List<PageDatasetEntity> listByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * The unannotated Page argument carries the MyBatis-Plus paging, and each returned record is a
     * bare Long id.
     */
    Page<Long> listIdsByTenant(Page<Long> page, @Param("tenantKey") String tenantKey);

    /**
     * Returns an int count for one id within a tenant.
     */
    int isExist(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    void create(@Param("ds") PageDatasetEntity ds);

    void update(@Param("ds") PageDatasetEntity ds);

    /**
     * Takes a list of ids despite its name.
     */
    void deleteById(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    void deleteByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     * Takes a page id and a list of existIds, plus the caller's update time.
     */
    void deleteNoExistRecord(@Param("pageId") Long pageId, @Param("existIds") List<Long> existIds, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);
}
