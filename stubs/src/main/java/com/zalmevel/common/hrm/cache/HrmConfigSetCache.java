// Stand-in for HrmConfigSetCache of the HRM server (per-tenant HRM switches) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/** Per-tenant HRM switches, read from the settings hrm.config.<tenantKey>.<name> (then hrm.config.<name>), default off. */
@Component
public class HrmConfigSetCache {
    private final Environment env;

    public HrmConfigSetCache(Environment env) {
        this.env = env;
    }

    private boolean flag(String tenantKey, String name) {
        String v = env.getProperty("hrm.config." + tenantKey + "." + name, env.getProperty("hrm.config." + name, "false"));
        return Boolean.parseBoolean(v) || "1".equals(v);
    }

    public boolean masterSlaveAccount(String tenantKey) {
        return flag(tenantKey, "master-slave-account");
    }

    public boolean isSubcompanySupport(String tenantKey) {
        return flag(tenantKey, "subcompany-support");
    }

    public boolean isSeclevelSupport(String tenantKey) {
        return flag(tenantKey, "seclevel-support");
    }
}
