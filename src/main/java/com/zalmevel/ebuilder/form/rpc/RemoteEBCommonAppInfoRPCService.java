/*
 * Fetches app information for business ids from the remote RemoteEBCommonAppInfoService in the
 * "edcreportd" RPC group. getReportAppInfoByBusinessId passes directly through to the remote
 * getEBAppInfoByBusinessId.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.client.service.app.RemoteEBCommonAppInfoService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoteEBCommonAppInfoRPCService {

    @RpcReference(group = "edcreportd")
    private RemoteEBCommonAppInfoService remoteEBCommonAppInfoService;

    public List<EBAppInfo> getReportAppInfoByBusinessId(List<Long> businessIds, String tenantKey){
        return remoteEBCommonAppInfoService.getEBAppInfoByBusinessId(businessIds, tenantKey);
    }
}
