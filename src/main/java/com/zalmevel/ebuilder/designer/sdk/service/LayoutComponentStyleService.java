/*
 * Contract linking layout components to style ids: create links for one component or in batch, and
 * delete them by one component id or several.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentStyleEntity;
import java.util.List;

public interface LayoutComponentStyleService {

    void create(String componentId, List<Long> styleIds, String tenantKey);

    void deleteByComponentId(String componentId, String tenantKey);

    void createBatch(List<LayoutComponentStyleEntity> list);

    void deleteByComIds(List<String> componentIds, String tenantKey);
}

