/*
 * Loads a component's config map or entity by page and component id; the overloads add a tenant
 * key, multi-language handling and a user id.
 */
package com.zalmevel.ebuilder.coms.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import java.util.Map;

public interface BaseService {

    Map<String, Object> getComponentConfig(Long pageId, String compId);

    Map<String, Object> getComponentConfig(Long pageId, String compId, String tenantKey);

    Map<String, Object> getComponentConfig(Long pageId, String compId, boolean isMultiLanguage);

    Map<String, Object> getComponentConfig(Long pageId, String compId, boolean isMultiLanguage, Long userId, String tenantKey);

    LayoutComponentEntity getComponentEntity(Long pageId, String compId);


}
