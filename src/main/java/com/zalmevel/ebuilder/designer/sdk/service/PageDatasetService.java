/*
 * Contract for datasets attached to pages. It reads by page (optionally for no-tenant pages) or by
 * ids, and pages through a tenant's dataset ids. It creates and updates singly or in batches,
 * deletes by ids or page, prunes records against a list of kept ids, and copies one page's
 * datasets to a target page.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import java.util.List;

public interface PageDatasetService {

    List<PageDatasetEntity> getListByPageId(Long pageId);

    List<PageDatasetEntity> getListByPageId(Long pageId, boolean isNoTenantPage);

    List<PageDatasetEntity> listByIds(List<Long> ids, String tenantKey);

    /**
     * Returns nothing, so the ids come back through the passed Page object, typed as Long.
     */
    void listIdsByTenant(Page<Long> page, String tenantKey);

    void create(PageDatasetEntity pageDatasetEntity);

    void createOrUpdate(PageDatasetEntity pageDatasetEntity);

    void batchCreate(List<PageDatasetEntity> pageDatasets, Long userId, String tenantKey);

    void batchUpdate(List<PageDatasetEntity> pageDatasets, Long userId, String tenantKey);

    void deleteById(List<Long> ids, String tenantKey);

    void deleteNoExistRecord(Long pageId, List<Long> existIds, String tenantKey);

    void deleteByPageId(Long pageId, String tenantKey);

    void copyByPageId(Long pageId, Long targetId, String tenantKey);

    void copyByPageId(Long pageId, Long targetId, boolean isNoTenantPage, String tenantKey);
}

