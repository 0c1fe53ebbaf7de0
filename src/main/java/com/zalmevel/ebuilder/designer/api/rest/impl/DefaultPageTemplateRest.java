/*
 * Default page template lookup that returns null for any id and tenant, instead of a WeaResult
 * carrying a template.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.PageTemplateEntity;
import com.zalmevel.ebuilder.designer.api.rest.PageTemplateRest;

public class DefaultPageTemplateRest implements PageTemplateRest {
    @Override
    public WeaResult<PageTemplateEntity> getById(Long id, String tenantKey) {
        return null;
    }
}
