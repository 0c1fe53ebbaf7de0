// Stand-in for the platform's sign-in (CAS) library: clears the session data kept on the current thread.
package com.zalmevel.common.cas.context;

import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

public class WeaverCasThreadLocal {

    private WeaverCasThreadLocal() {
    }

    public static void remove() {
        UserContext.clear();
        TenantContext.clear();
    }
}
