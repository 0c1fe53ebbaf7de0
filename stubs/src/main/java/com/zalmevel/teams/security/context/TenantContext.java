// Stand-in for the platform's security library (teams): the tenant of the current request. It is read from the
// request header x-tenant-key (see CurrentUserFilter); without a request (background threads, tests) it is the
// tenant set on this thread, else the default tenant.
package com.zalmevel.teams.security.context;

import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

public class TenantContext {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();
    private static volatile String defaultTenantKey = "default";

    private TenantContext() {
    }

    /** The tenant that an RPC call of this thread targets (TenantRpcContext), else the thread's, else the default. */
    public static String getCurrentTenantKey() {
        String target = TenantRpcContext.getTargetTenantKey();
        if (target != null) {
            return target;
        }
        String tenantKey = CURRENT.get();
        return tenantKey != null ? tenantKey : defaultTenantKey;
    }

    public static void setCurrentTenantKey(String tenantKey) {
        if (tenantKey == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(tenantKey);
        }
    }

    public static void setDefaultTenantKey(String tenantKey) {
        defaultTenantKey = tenantKey;
    }

    public static void clear() {
        CURRENT.remove();
    }
}
