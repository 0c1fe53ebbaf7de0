/*
 * Reads the main extended configuration for a config key and tenant from the remote
 * RemoteConfigurationExtService, returning its ConfigExt directly with no defaults or error
 * handling.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.configuration.ConfigExt;
import com.zalmevel.teams.service.configuration.RemoteConfigurationExtService;

import org.springframework.stereotype.Service;

@Service
public class RemoteConfigurationExtRPCService {

    @RpcReference
    private RemoteConfigurationExtService remoteConfigurationExtService;

    public ConfigExt getMainConfigExt(String configKey, String tenantKey){
        return remoteConfigurationExtService.getMainConfigExt(configKey, tenantKey);
    }
}
