// Stand-in for the platform's tenant server. Settings: ebuilder.tenant.manager (the managing tenant; the default
// tenant unless set) and ebuilder.tenant.sql-config (whether tenants may configure SQL data sets; true unless set).
package com.zalmevel.teams.api.remote;

import com.zalmevel.teams.security.context.TenantContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RemoteTenantService {

    @Value("${ebuilder.tenant.manager:}")
    private String managerTenant;

    @Value("${ebuilder.tenant.sql-config:true}")
    private boolean sqlConfig;

    public String getManagerTenant() {
        return managerTenant == null || managerTenant.isEmpty() ? TenantContext.getCurrentTenantKey() : managerTenant;
    }

    public boolean checkSqlConfig(String tenantKey) {
        return sqlConfig;
    }
}
