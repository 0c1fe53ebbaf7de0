/*
 * Lookup contract for registered component types per module and user, and for component styles
 * chosen by an id array, a no-tenant flag and a tenant key.
 */
package com.zalmevel.ebuilder.designer.sdk.remote;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;

import java.util.List;

/** Registered component types and their styles. */
public interface ComponentService {

    List<ComponentEntity> listComponent(BelongModule belongModule, Long userId, String tenantKey);

    List<ComponentStyleEntity> listComponentStyle(Long[] styleIds, boolean isNoTenantPage, String tenantKey);
}
