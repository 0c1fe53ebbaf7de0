package com.zalmevel.ebuilder.common.cache;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.Util;

/**
 * Reads e-builder flags kept in the platform cache.
 */
public class EbuilderCacheUtil {

    public static final String PAGE_CACHE_MODULE = "EBUILDER_PAGE";

    private EbuilderCacheUtil() {
    }

    /** The cache key of the no-tenant flag of a page: NO_TENANT_PAGE_<module>_<pageId> (UNKNOWN_MODULE without one). */
    public static String getNoTenantPageKey(Long pageId, BelongModule belongModule) {
        // Example: page 12 without a module gives NO_TENANT_PAGE_UNKNOWN_MODULE_12; a null pageId
        // would give ..._null.
        String name = belongModule == null ? "UNKNOWN_MODULE" : belongModule.name();
        return String.format("NO_TENANT_PAGE_%s_%s", name, pageId);
    }

    /** Whether the page was opened as a no-tenant page (flag 1 in the EBUILDER_PAGE cache). */
    public static boolean isNoTenantPage(Long pageId, BelongModule belongModule) {
        // No page, no flag; the cache is not touched.
        if (pageId == null) {
            return false;
        }
        BaseCache baseCache = EbuilderSpringUtils.getBean(BaseCache.class);
        // A missing or non-numeric value reads as 0, so only exactly 1 marks the page.
        return Util.getIntValue(baseCache.get(PAGE_CACHE_MODULE, getNoTenantPageKey(pageId, belongModule)), 0) == 1;
    }
}
