/*
 * Answers ComponentService queries from the injected ComponentCacheUtil alone. Component lists
 * merge the cached system list with module-specific custom components, and style lookups filter
 * the cached style list by the requested ids. The bean is registered under the explicit name
 * designerSdkComponentService.
 */
package com.zalmevel.ebuilder.designer.sdk.remote.impl;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;
import com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil;
import com.zalmevel.ebuilder.designer.sdk.remote.ComponentService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Component types and styles of the designer, read through {@link ComponentCacheUtil}. */
@Service("designerSdkComponentService")
public class ComponentServiceImpl implements ComponentService {

    @Autowired
    private ComponentCacheUtil componentCacheUtil;

    @Override
    public List<ComponentEntity> listComponent(BelongModule belongModule, Long userId, String tenantKey) {
        // A fresh list is built, so addAll never appends to the cached lists themselves. System
        // components come first and custom ones after.
        List<ComponentEntity> result = new ArrayList<>();
        List<ComponentEntity> system = componentCacheUtil.getComponentList();
        if (system != null) {
            result.addAll(system);
        }
        // Without a module only system components are returned, and userId and tenantKey are not
        // consulted.
        if (belongModule != null) {
            List<ComponentEntity> custom = componentCacheUtil.getCustomComponentList(belongModule, userId, tenantKey);
            if (custom != null) {
                result.addAll(custom);
            }
        }
        return result;
    }

    @Override
    public List<ComponentStyleEntity> listComponentStyle(Long[] styleIds, boolean isNoTenantPage, String tenantKey) {
        List<ComponentStyleEntity> styles = componentCacheUtil.getComponentStyleList();
        // isNoTenantPage and tenantKey play no part here. A null or empty id array, or no cached
        // styles, gives an empty list instead of null.
        if (styles == null || styleIds == null || styleIds.length == 0) {
            return new ArrayList<>();
        }
        // The HashSet gives constant-time contains checks and collapses duplicate ids. Results
        // keep the cache's order: ids {5, 2, 5} against cached styles [2, 3, 5] give [2, 5].
        Set<Long> ids = new HashSet<>(Arrays.asList(styleIds));
        return styles.stream().filter(s -> ids.contains(s.getId())).collect(Collectors.toList());
    }
}
