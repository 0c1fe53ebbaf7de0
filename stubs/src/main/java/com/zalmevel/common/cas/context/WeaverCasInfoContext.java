// Stand-in for the platform's sign-in (CAS) library: the tenant of the signed-in session (see TenantContext).
package com.zalmevel.common.cas.context;

import com.zalmevel.teams.security.context.TenantContext;

public class WeaverCasInfoContext {

    private WeaverCasInfoContext() {
    }

    public static String getTenantKey() {
        return TenantContext.getCurrentTenantKey();
    }
}
