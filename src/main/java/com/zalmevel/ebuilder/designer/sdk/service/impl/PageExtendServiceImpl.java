/*
 * Keeps one extension row per page, with the page id as its id, and stamps a version id on it.
 * createIfNotExist first looks the row up by page and tenant, and only when none exists inserts a
 * new one, copying module, layout type, lock, themes, app and creator from the given page layout.
 * Version ids come from the distributed id generator as text, both for new rows and when
 * updatePageVersion moves a batch of pages to a new version.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.designer.sdk.dao.PageExtendDao;
import com.zalmevel.ebuilder.designer.sdk.service.PageExtendService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;

/** Page extension rows over ebdd_page_extend. */
@Service
public class PageExtendServiceImpl implements PageExtendService {

    @Autowired
    private PageExtendDao pageExtendDao;

    @Override
    public PageExtendedEntity getExtendByPageId(Long pageId, String tenantKey) {
        return pageExtendDao.getExtendByPageId(pageId, tenantKey);
    }

    @Override
    public PageExtendedEntity createIfNotExist(PageLayoutEntity pageLayout) {
        // An existing row is returned as it is, without being updated from pageLayout.
        PageExtendedEntity exists = pageExtendDao.getExtendByPageId(pageLayout.getPageId(), pageLayout.getTenantKey());
        if (exists != null) {
            return exists;
        }
        PageExtendedEntity extend = new PageExtendedEntity();
        // the extend of a page carries the page's id: the layout service stores it as the layouts' page id
        extend.setId(pageLayout.getPageId());
        extend.setPageId(pageLayout.getPageId());
        extend.setBelongModule(pageLayout.getBelongModule());
        extend.setLayoutType(pageLayout.getLayoutType());
        extend.setLock(pageLayout.getLock());
        extend.setRefTheme(pageLayout.getRefTheme());
        extend.setDefTheme(pageLayout.getDefTheme());
        extend.setAppId(pageLayout.getAppId());
        // A new row starts with a freshly generated version.
        extend.setVersionId(newVersion());
        extend.setCreator(pageLayout.getCreator());
        extend.setTenantKey(pageLayout.getTenantKey());
        pageExtendDao.create(extend);
        return extend;
    }

    @Override
    public void updatePageVersion(List<Long> pageIds, String tenantKey) {
        if (pageIds == null || pageIds.isEmpty()) {
            return;
        }
        // One version is generated for the whole batch, so every listed page gets the same value;
        // a null or empty list skips the update.
        pageExtendDao.updatePageVersion(pageIds, newVersion(), tenantKey);
    }

    @Override
    public void changeDeleteTypeByPageId(Long pageId, int deleteType) {
        pageExtendDao.changeDeleteTypeByPageId(pageId, deleteType, DateUtil.getTimestamp());
    }

    private static String newVersion() {
        // The generated id as decimal text.
        return String.valueOf(IdGenerator.generate());
    }
}
