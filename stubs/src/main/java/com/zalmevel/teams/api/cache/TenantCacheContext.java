// Stand-in for TenantCacheContext of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.api.cache;

import com.zalmevel.teams.api.tenant.TenantImpl;

public class TenantCacheContext {
    public TenantImpl loadCacheTenant(String arg0) {
        return null;
    }
}
