/*
 * Implements PageVersionRest with one layout-component lookup by page, component, user and tenant
 * that returns null rather than a WeaResult, so callers get no result object.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.designer.api.rest.PageVersionRest;

public class DefaultPageVersionRest implements PageVersionRest {

    @Override
    public WeaResult<LayoutComponentEntity> getLayoutComponentByPageIdAndCompId(Long pageId, String compId, Long userId, String tenantKey) {
        return null;
    }
}
