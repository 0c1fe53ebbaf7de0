package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

import java.util.List;

/** Extension row of a page (version, logic code ids), one per page. */
public interface PageExtendService {

    PageExtendedEntity getExtendByPageId(Long pageId, String tenantKey);

    /**
     * Answers the extension row of the layout's page, creating it when the page has none.
     */
    PageExtendedEntity createIfNotExist(PageLayoutEntity pageLayout);

    /**
     * Raises the version of every given page.
     */
    void updatePageVersion(List<Long> pageIds, String tenantKey);

    void changeDeleteTypeByPageId(Long pageId, int deleteType);
}
