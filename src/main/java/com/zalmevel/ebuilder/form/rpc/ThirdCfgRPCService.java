/*
 * Spring service that asks the remote third-party configuration service two yes/no questions about
 * a tenant and unwraps each answer from the result envelope.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.eb.thirdcfg.api.rest.ThirdCfgServiceRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Service
public class ThirdCfgRPCService {

    @RpcReference
    private ThirdCfgServiceRest thirdCfgServiceRest;

    public Boolean hasDefaultMpCorp(@RequestParam String tenantKey) {
        // The getData() payload is cast to Boolean, so a null payload comes back as null and a
        // payload of any other type fails here with ClassCastException.
        return (Boolean) thirdCfgServiceRest.hasDefaultMpCorp(tenantKey).getData();
    }

    public Boolean hasExternalShareSetting(@RequestParam String tenantKey) {
        return (Boolean) thirdCfgServiceRest.hasExternalShareSetting(tenantKey).getData();
    }
}
