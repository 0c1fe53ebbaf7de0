package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.coms.dev.base.service.CommonService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.teams.security.context.TenantContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The config of a page's component (ebdd_layout_component): saved as given, read through the component SDK.
 */
@Service
public class CommonServiceImpl extends BaseServiceImpl implements CommonService {

    private final JdbcTemplate jdbc;

    public CommonServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Replaces the component's config; false when the tenant has no such component. */
    @Override
    public boolean saveComponentConfig(String designId, String configJson) {
        // Only live rows (delete_type 0) of the current tenant are touched. The config is replaced
        // whole, not merged, and update_time comes from the database clock.
        return jdbc.update("update ebdd_layout_component set config = ?, update_time = now() where id = ? and tenant_key = ? and delete_type = 0",
                configJson, designId, TenantContext.getCurrentTenantKey()) > 0;
    }

    @Override
    public LayoutComponentEntity getLayoutComponentEntity(Long appId, String designId) {
        // appId is passed to the SDK lookup along with the design id.
        return getComponentEntity(appId, designId);
    }
}
