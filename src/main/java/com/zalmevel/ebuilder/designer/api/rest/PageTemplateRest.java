/*
 * Deprecated interface for fetching one page template by page id and a version string.
 */
package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.PageTemplateEntity;

@Deprecated
public interface PageTemplateRest {

    WeaResult<PageTemplateEntity> getById(Long pageId, String version);

}
