/*
 * Serves the page RPC calls by reading ebdp_page through PageDao and writing page shares through
 * DataRightService. Every answer is wrapped in WeaResult.success. The id lookups return an empty
 * answer for a null or empty id list without calling the mapper, and a permission write reports
 * true only when each single write succeeded.
 */
package com.zalmevel.ebuilder.page.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.function.right.DataRightService;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.page.api.rest.PageRest;
import com.zalmevel.ebuilder.page.dao.PageDao;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page service as the form service calls it (PageRestRPCService): an app's pages are the rows of ebdp_page, a page's
 * view rights are permission shares of ebdp_page (DataRightService).
 */
@Service
public class PageRestImpl implements PageRest {

    @Resource
    private PageDao pageDao;

    @Resource
    private DataRightService dataRightService;

    @Override
    public WeaResult<List<PageEntity>> listByPageIds(List<Long> pageIds) {
        // The mapper gets a null tenant key here, while pageIdToAppId passes the caller's tenant
        // key.
        return WeaResult.success(pageIds == null || pageIds.isEmpty() ? new ArrayList<>() : pageDao.listByIds(pageIds, null));
    }

    @Override
    public WeaResult<List<Long>> listPageIdsByAppId(Long appId, Long employeeId, String tenantKey) {
        return WeaResult.success(pageDao.listIdsByAppId(appId, tenantKey));
    }

    @Override
    public WeaResult<Boolean> addPermissions(List<DataRightVO> rights, String tenantKey) {
        // Starting at true means an empty list reports success. Because &= does not short-circuit,
        // addPermission is still called for each right after a failure: results true, false, true
        // give false, with all three attempted.
        boolean added = true;
        for (DataRightVO right : rights) {
            // A right without a type is stored as a VIEW right.
            DataRightType rightType = right.getRightType() == null ? DataRightType.VIEW : right.getRightType();
            added &= dataRightService.addPermission(rightType, "ebdp_page", right.getSourceId(), right);
        }
        return WeaResult.success(added);
    }

    @Override
    public WeaResult<Map<Long, Long>> pageIdToAppId(List<Long> pageIds, String tenantKey) {
        Map<Long, Long> appIds = new HashMap<>();
        if (pageIds != null && !pageIds.isEmpty()) {
            // Pages that are not found are absent from the map, and a page id listed twice yields
            // one entry.
            pageDao.listByIds(pageIds, tenantKey).forEach(page -> appIds.put(page.getId(), page.getAppid()));
        }
        return WeaResult.success(appIds);
    }
}
