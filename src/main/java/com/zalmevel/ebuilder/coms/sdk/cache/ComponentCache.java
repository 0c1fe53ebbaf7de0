package com.zalmevel.ebuilder.coms.sdk.cache;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.List;

/** The cached component types of the component SDK; they are held by {@link ComponentCacheUtil}. */
@Component
public class ComponentCache {

    /**
     * Every call passes straight through, so results are whatever ComponentCacheUtil holds at call
     * time.
     */
    @Autowired
    private ComponentCacheUtil componentCacheUtil;

    /** The system components. */
    public List<ComponentEntity> getComponentList() {
        return componentCacheUtil.getComponentList();
    }

    /** The custom components of a module visible to a user. */
    public List<ComponentEntity> getCustomComponentList(BelongModule belongModule, Long employeeId, String tenantKey) {
        // The arguments go through unchecked; there is no null handling here.
        return componentCacheUtil.getCustomComponentList(belongModule, employeeId, tenantKey);
    }
}
