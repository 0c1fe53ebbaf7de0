/*
 * Wraps the shared filter-form search-parameter lookup in a cache. Requests without an object id
 * go straight to the underlying service. Requests with one are cached under a key built from the
 * object id and an index built from the parameter map's hash code and the employee's tenant key.
 * Whether the cache is used is tied to the module being one of two ebuilder module sources, a
 * check also exposed statically to other callers.
 */
package com.zalmevel.ebuilder.form.ebrowser;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class EbFilterFormDataService {
    @Autowired
    private FilterFormDataService filterFormDataService;
    @Autowired
    private EbCache cache;

    public FilterFormDataSearchParam findFilterFormDataSearchParam(EbuilderBrowserCacheKeyEntity cacheKeyEntity, Map<String, Object> param, SimpleEmployee employee) {
        if (Util.isEmpty(cacheKeyEntity.objId)) {
            return filterFormDataService.findFilterFormDataSearchParam(param, employee);
        }
        String key = CacheKeyPrefixEnum.fieldDao.getKey(cacheKeyEntity.objId);
        // Two calls with equal param maps and the same tenant share one entry; a null employee
        // contributes an empty tenant part to the index.
        String index = CacheKeyPrefixEnum.getIndex("findFilterFormDataSearchParam:", param.hashCode(), Util.emptyOr(employee, SimpleEmployee::getTenantKey, ""));
        // The loader runs the uncached lookup, and the second supplier evaluates the module check
        // lazily as the condition the cache receives with it.
        return (FilterFormDataSearchParam) cache.getAndSet(key, index, "form_field", () -> filterFormDataService.findFilterFormDataSearchParam(param, employee),
            () -> isEbuilderBrowser(cacheKeyEntity.module));

    }

    public static class EbuilderBrowserCacheKeyEntity {
        public Long objId;
        public String module;

        public EbuilderBrowserCacheKeyEntity() {
        }

        public EbuilderBrowserCacheKeyEntity(Long objId, String module) {
            this.objId = objId;
            this.module = module;
        }
    }

    /**
     * equalsIgnoreCase returns false for null, so a missing module is never treated as an ebuilder
     * browser module.
     */
    public static boolean isEbuilderBrowser(String module) {
        return ModuleSource.ebuilderform.name().equalsIgnoreCase(module) || ModuleSource.ebuilderworkflow.name().equalsIgnoreCase(module);
    }
}
