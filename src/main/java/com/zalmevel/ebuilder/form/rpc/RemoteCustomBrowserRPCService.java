/*
 * Fetches custom browser metadata from the remote RemoteCustomBrowserService by browser type or id
 * for a tenant, returning the remote maps as is.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.component.browser.remote.RemoteCustomBrowserService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RemoteCustomBrowserRPCService {

    @RpcReference
    private RemoteCustomBrowserService remoteCustomBrowserService;


    public List<Map<String,Object>> getEbuilderSourceInfo(List<String> browserTypes, String tenantKey){
        return remoteCustomBrowserService.getEbuilderSourceInfo(browserTypes, tenantKey);
    }

    public Map<String,Object> getBrowserInfo(String browserType, String tenantKey){
        return remoteCustomBrowserService.getBrowserInfo(browserType, tenantKey);
    }

    /**
     * Takes several ids at once and returns a nested map keyed by String. getBrowserInfo, by
     * contrast, returns one flat map for a single type.
     */
    public Map<String, Map<String,Object>> getBrowserInfoById(List<String> browserId,String tenantKey){
        return remoteCustomBrowserService.getBrowserInfoById(browserId,tenantKey);
    }
}
