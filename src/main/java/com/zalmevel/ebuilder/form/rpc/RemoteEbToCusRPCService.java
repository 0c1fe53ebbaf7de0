/*
 * Sends an app-to-page-ids map and a page type list to the remote RemoteEbToCusService and returns
 * its WeaResult unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.service.RemoteEbToCusService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RemoteEbToCusRPCService {

    /**
     * 远程调用的超时时间，单位是毫秒
     */
    @RpcReference(timeout = 40000)
    private RemoteEbToCusService remoteEbToCusService;

    /**
     * The 40000 ms timeout set on the reference gives this call up to 40 seconds before the RPC
     * layer times out.
     */
    public WeaResult<String> transferRemoteAppIdByPageIdList(Map<Long, List<String>> appToPageIdList, List<String> pageTypeList, String tenantKey){
        return remoteEbToCusService.transferRemoteAppIdByPageIdList(appToPageIdList, pageTypeList, tenantKey);
    }

}
