package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import lombok.Data;

import java.util.Map;

/**
 * A user's (PERSONAL) or the tenant's (TENANT) own settings of a page component: a config that is merged over the
 * component's config.
 */
@Data
public class ComponentCustomEntity extends BaseEntity {
    private String componentId;

    private Long userId;

    private String config;

    private Map<String, Object> configMap;

    private VisibleScope visibleScope;

    /**
     * Sets only the five given fields. configMap and the base fields other than tenantKey stay
     * unset.
     */
    public static ComponentCustomEntity build(String componentId, Long userId, String config, String tenantKey,
                                              VisibleScope visibleScope) {
        ComponentCustomEntity entity = new ComponentCustomEntity();
        entity.setComponentId(componentId);
        entity.setUserId(userId);
        entity.setConfig(config);
        entity.setTenantKey(tenantKey);
        entity.setVisibleScope(visibleScope);
        return entity;
    }
}
