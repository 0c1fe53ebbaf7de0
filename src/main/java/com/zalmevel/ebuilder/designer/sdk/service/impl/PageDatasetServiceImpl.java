/*
 * Stores page datasets and keeps their component-property rows in step through
 * LayoutComponentPropService. Create, update and delete-by-id calls write the dataset table and
 * then the matching property rows, while delete by page and delete by exclusion touch only the
 * dataset table. Single-page reads take the tenant from TenantContext, and most writes take the
 * user and tenant from the contexts or from parameters. Copying a page reloads its datasets, gives
 * each a new id and target page, and inserts them through batchCreate.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.sdk.dao.PageDatasetDao;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentPropService;
import com.zalmevel.ebuilder.designer.sdk.service.PageDatasetService;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 页面数据源 服务实现类
 * </p>
 *
 */
@Service
public class PageDatasetServiceImpl implements PageDatasetService {
    private static final Logger log = LoggerFactory.getLogger(PageDatasetServiceImpl.class);

    @Autowired
    private PageDatasetDao pageDatasetDao;

    @Autowired
    private LayoutComponentPropService layoutComponentPropService;

    @Override
    public List<PageDatasetEntity> getListByPageId(Long pageId) {
        // Defaults isNoTenantPage to false.
        return this.getListByPageId(pageId, false);
    }

    @Override
    public List<PageDatasetEntity> getListByPageId(Long pageId, boolean isNoTenantPage) {
        // The tenant always comes from the current TenantContext, not from a parameter.
        return this.pageDatasetDao.getListByPageId(pageId, TenantContext.getCurrentTenantKey(), isNoTenantPage);
    }

    @Override
    public List<PageDatasetEntity> listByIds(List<Long> ids, String tenantKey) {
        return pageDatasetDao.listByIds(ids, tenantKey);
    }

    @Override
    public void listIdsByTenant(Page<Long> page, String tenantKey) {
        // Results are placed on the passed Page object, and nothing is returned.
        pageDatasetDao.listIdsByTenant(page, tenantKey);
    }

    @Override
    public void create(PageDatasetEntity pageDatasetEntity) {
        // Neither the id nor the create time is set here, so the caller must supply them.
        this.batchCreate(Collections.singletonList(pageDatasetEntity), UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    @Override
    public void createOrUpdate(PageDatasetEntity pageDatasetEntity) {
        // id 为 -1 或记录不存在时新建：将数据集和映射关系插入到数据集表和组件属性表；否则更新数据集表和组件属性映射表
        boolean isUpdate = pageDatasetEntity.getId() != -1 && this.pageDatasetDao.isExist(pageDatasetEntity.getId(), pageDatasetEntity.getTenantKey()) != 0;
        if (!isUpdate) {
            if (pageDatasetEntity.getId() == -1) {
                pageDatasetEntity.setId(IdGenerator.generate());
            }
            pageDatasetEntity.setCreateTime(DateUtil.getTimestamp());
            this.batchCreate(Collections.singletonList(pageDatasetEntity), UserContext.getUserId(), TenantContext.getCurrentTenantKey());
        } else {
            // The update is always written with deleteType 0, whatever value the stored row holds.
            pageDatasetEntity.setDeleteType(0);
            pageDatasetEntity.setUpdateTime(DateUtil.getTimestamp());
            this.pageDatasetDao.update(pageDatasetEntity);
            this.layoutComponentPropService.update(Collections.singletonList(pageDatasetEntity), UserContext.getUserId(), TenantContext.getCurrentTenantKey());
        }
    }

    /**
     * Each dataset is inserted on its own, followed by one property insert for the whole list. An
     * empty list still reaches that property insert.
     */
    @Override
    public void batchCreate(List<PageDatasetEntity> pageDatasets, Long userId, String tenantKey) {
        for (PageDatasetEntity pageDataset : pageDatasets) {
            this.pageDatasetDao.create(pageDataset);
        }
        this.layoutComponentPropService.insert(pageDatasets, userId, tenantKey);
    }

    @Override
    public void batchUpdate(List<PageDatasetEntity> pageDatasets, Long userId, String tenantKey) {
        if (Util.isEmpty(pageDatasets)) {
            return;
        }
        // A failing dataset update is logged and skipped, and the loop carries on. The property
        // update below still receives every dataset, including the ones that failed.
        for (PageDatasetEntity pageDataset : pageDatasets) {
            try {
                this.pageDatasetDao.update(pageDataset);
            } catch (Exception e) {
                log.error("pageDatasetDao.updateDatasource error", e);
                if (log.isDebugEnabled()) {
                    log.debug("pageDatasetDao.updateDatasource params: {}", JSONUtil.stringify(pageDataset), e);
                }
            }
        }
        this.layoutComponentPropService.update(pageDatasets, userId, tenantKey);
    }

    @Override
    public void deleteById(List<Long> ids, String tenantKey) {
        if (Util.isEmpty(ids)) {
            return;
        }
        this.pageDatasetDao.deleteById(ids, tenantKey, DateUtil.getTimestamp());
        // Property rows are keyed by the dataset id as a string, so for example 123 becomes "123".
        List<String> idStr = ids.stream().map(Util::null2String).collect(Collectors.toList());
        this.layoutComponentPropService.deleteByCompIds(idStr, tenantKey);
    }

    @Override
    public void deleteNoExistRecord(Long pageId, List<Long> existIds, String tenantKey) {
        // Removes the page's datasets whose ids are not in existIds, stamped with the current
        // time.
        this.pageDatasetDao.deleteNoExistRecord(pageId, existIds, tenantKey, DateUtil.getTimestamp());
    }

    @Override
    public void deleteByPageId(Long pageId, String tenantKey) {
        this.pageDatasetDao.deleteByPageId(pageId, tenantKey, DateUtil.getTimestamp());
    }

    @Override
    public void copyByPageId(Long pageId, Long targetId, String tenantKey) {
        this.copyByPageId(pageId, targetId, false, tenantKey);
    }

    @Override
    public void copyByPageId(Long pageId, Long targetId, boolean isNoTenantPage, String tenantKey) {
        // Reads the source page in the current context tenant using the isNoTenantPage flag
        // passed in; the copies are written under tenantKey.
        List<PageDatasetEntity> datasetList = this.getListByPageId(pageId, isNoTenantPage);
        if (Util.isEmpty(datasetList)) {
            return;
        }
        Timestamp timestamp = DateUtil.getTimestamp();
        Long userId = UserContext.getUserId();
        // The loaded entities are modified in place. Only id, page, create time, tenant and
        // creator change, so every other field is copied as-is, and each copy gets a distinct
        // generated id.
        for (PageDatasetEntity dataset : datasetList) {
            dataset.setId(IdGenerator.generate());
            dataset.setPageId(targetId);
            dataset.setCreateTime(timestamp);
            dataset.setTenantKey(tenantKey);
            dataset.setCreator(userId);
        }
        this.batchCreate(datasetList, userId, tenantKey);
    }

}
