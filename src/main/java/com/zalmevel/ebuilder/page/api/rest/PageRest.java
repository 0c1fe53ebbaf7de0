package com.zalmevel.ebuilder.page.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;

import java.util.List;
import java.util.Map;

/**
 * The page service as the form service calls it: pages of an app, their apps, and page permissions.
 */
public interface PageRest {

    /**
     * Takes no tenant key, unlike the other methods.
     */
    WeaResult<List<PageEntity>> listByPageIds(List<Long> pageIds);

    WeaResult<List<Long>> listPageIdsByAppId(Long appId, Long employeeId, String tenantKey);

    /**
     * Answers whether every right was added.
     */
    WeaResult<Boolean> addPermissions(List<DataRightVO> rights, String tenantKey);

    /**
     * The app of each page, by page id.
     */
    WeaResult<Map<Long, Long>> pageIdToAppId(List<Long> pageIds, String tenantKey);
}
