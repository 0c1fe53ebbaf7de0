// Stand-in for AppDetachManager of the platform authority library (common.authority: per-app administration) (not in this repository); members as the parts use them.
package com.zalmevel.common.authority.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** Whether per-app separated administration ("app detach") is switched off for everyone. */
@Component
public class AppDetachManager {
    @Value("${authority.app-detach.enabled:false}")
    private boolean enabled;

    public boolean isDisableAll(String tenantKey, Long employeeId) {
        return !enabled;
    }
}
