// Stand-in for the platform's thread-pool library: a task that runs with the tenant and user of the thread that
// created it (or the ones given), set on the worker thread for the time of execute().
package com.zalmevel.common.threadPool.entity;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LocalRunnable implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(LocalRunnable.class);

    private final String tenantKey;
    private final SimpleEmployee user;
    private final boolean ebuilderAdmin;

    protected LocalRunnable() {
        this.tenantKey = TenantContext.getCurrentTenantKey();
        this.user = UserContext.getCurrentUser();
        this.ebuilderAdmin = UserContext.isEbuilderAdmin();
    }

    protected LocalRunnable(String tenantKey, String employeeId) {
        this.tenantKey = tenantKey != null ? tenantKey : TenantContext.getCurrentTenantKey();
        this.user = employeeId == null || employeeId.isEmpty() ? UserContext.getCurrentUser()
                : UserContext.newUser(Long.valueOf(employeeId), this.tenantKey, employeeId);
        this.ebuilderAdmin = false;
    }

    public abstract void execute() throws Exception;

    @Override
    public final void run() {
        TenantContext.setCurrentTenantKey(tenantKey);
        UserContext.setCurrentUser(user, ebuilderAdmin);
        try {
            execute();
        } catch (Exception e) {
            LOG.error("task failed", e);
        } finally {
            UserContext.clear();
            TenantContext.clear();
        }
    }
}
