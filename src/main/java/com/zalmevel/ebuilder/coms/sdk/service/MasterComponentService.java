package com.zalmevel.ebuilder.coms.sdk.service;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;

/** Master (template) components and the components inside them. */
public interface MasterComponentService {

    /** A component (by id) inside one of the masters that the page's components use; null when none. */
    LayoutComponentEntity getMasterComponentByPageId(Long pageId, String compId, String tenantKey, boolean isNoTenantPage);

    /** The root component of the master a page component is bound to; null when it has none. */
    LayoutComponentEntity getMasterComponentByCompId(String compId, String tenantKey, boolean isNoTenantPage);

    /**
     * Reads the master itself by master id, not a component; a master of another module gives
     * null.
     */
    MasterComponentEntity getMasterComponentByCompId(Long masterId, BelongModule belongModule, String tenantKey);
}
