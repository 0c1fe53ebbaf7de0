/*
 * Spring service that passes a tenant key to the remote tenant service to check that tenant's SQL
 * configuration, and returns the remote boolean as it comes back.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.remote.RemoteTenantService;
import com.zalmevel.teams.api.tenant.TenantImpl;

import org.springframework.stereotype.Service;

@Service
public class RemoteTenantRPCService {

    @RpcReference
    private RemoteTenantService remoteTenantService;

    public boolean checkSqlConfig(String tenantKey) {
        return remoteTenantService.checkSqlConfig(tenantKey);
    }

    @Deprecated
    public TenantImpl loadTenant(String tenantKey) {
        return null;
    }
}
