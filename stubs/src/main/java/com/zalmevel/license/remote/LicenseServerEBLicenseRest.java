// Stand-in for the licence server's EBLicenseRest (the remote side of EBLicenseService's "dubbo" strategy; not in this
// repository). It always refuses: every tenant answers as not licensed (nothing opened, status false).
package com.zalmevel.license.remote;

import com.zalmevel.ebuilder.common.function.tenant.api.EBLicenseRest;
import com.zalmevel.ebuilder.common.function.tenant.entity.TenantStatusDto;
import org.springframework.stereotype.Service;

@Service
public class LicenseServerEBLicenseRest implements EBLicenseRest {

    @Override
    public TenantStatusDto getTenantStatus(String tenantKey) {
        TenantStatusDto refused = new TenantStatusDto();
        refused.setTenantKey(tenantKey);
        refused.setAll(false);
        refused.setStatus(false);
        refused.setErrMsg("no licence server: licence refused");
        return refused;
    }
}
