/*
 * Resolves a tenant's status through a read-through cache keyed by the upper-cased tenant key.
 * getTenantStatus checks BaseCache first. On a miss it asks either the RPC client or the local
 * EBTenantService, chosen by the configured strategy, then stores and returns the answer. A
 * failure is logged and answered with an empty TenantStatusDto that is not cached, so the next
 * call tries again.
 */
package com.zalmevel.ebuilder.common.function.tenant.remote;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.config.EBTenantSecureConfig;
import com.zalmevel.ebuilder.common.function.tenant.api.EBLicenseRest;
import com.zalmevel.ebuilder.common.function.tenant.entity.TenantStatusDto;
import com.zalmevel.ebuilder.common.function.tenant.service.EBTenantService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EBLicenseService {

    private static final Logger log = LoggerFactory.getLogger(EBLicenseService.class);

    @Autowired
    private BaseCache baseCache;
    @Autowired
    private EBTenantSecureConfig ebTenantSecureConfig;
    @Autowired
    private EBTenantService ebTenantService;
    @RpcReference
    private EBLicenseRest ebLicenseRest;

    public TenantStatusDto getTenantStatus(String tenantKey) {
        // tenantKey must not be null: toUpperCase runs outside the try, so a null key throws
        // instead of returning an empty status.
        if (baseCache.containsKey("EBUILDER_TENANT", "STATUS", tenantKey.toUpperCase())) {
            TenantStatusDto tenantStatusDto = (TenantStatusDto) baseCache.get("EBUILDER_TENANT", "STATUS", tenantKey.toUpperCase());
            return tenantStatusDto;
        }
        try {
            TenantStatusDto tenantStatusDto = null;
            // Only the strategy value dubbo, in any letter case, selects the remote client; any
            // other value, including null, uses the local service.
            if ("dubbo".equalsIgnoreCase(ebTenantSecureConfig.getStrategy())) {
                tenantStatusDto = ebLicenseRest.getTenantStatus(tenantKey);
            } else {
                tenantStatusDto = ebTenantService.getTenantStatus(tenantKey);
            }
            baseCache.set("EBUILDER_TENANT", "STATUS", tenantKey.toUpperCase(), tenantStatusDto);
            return tenantStatusDto;
        } catch (Exception e) {
            log.error("err", e);
            return new TenantStatusDto();
        }
    }
}
