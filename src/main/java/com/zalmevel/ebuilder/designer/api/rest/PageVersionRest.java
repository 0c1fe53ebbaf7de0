/*
 * Looks up a single layout component of a page by component id, at a numeric version, within a
 * tenant.
 */
package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import io.swagger.annotations.Api;

@Api("ebuilder页面版本相关接口")
public interface PageVersionRest {

    WeaResult<LayoutComponentEntity> getLayoutComponentByPageIdAndCompId(Long pageId, String componentId, Long version, String tenantKey);

}
