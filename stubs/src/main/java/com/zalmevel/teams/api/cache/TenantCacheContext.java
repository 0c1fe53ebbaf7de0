// Stand-in for TenantCacheContext of the teams platform (tenant directory) (not in this repository); members as the parts use them.
package com.zalmevel.teams.api.cache;

import com.zalmevel.teams.api.tenant.TenantImpl;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/** Tenants by key; a tenant's name is the setting tenant.<key>.name, else its key. */
@Component
public class TenantCacheContext {
    private final Environment env;

    public TenantCacheContext(Environment env) {
        this.env = env;
    }

    public TenantImpl loadCacheTenant(String tenantKey) {
        if (tenantKey == null) {
            return null;
        }
        TenantImpl t = new TenantImpl();
        t.setTenantKey(tenantKey);
        t.setTenantName(env.getProperty("tenant." + tenantKey + ".name", tenantKey));
        return t;
    }
}
