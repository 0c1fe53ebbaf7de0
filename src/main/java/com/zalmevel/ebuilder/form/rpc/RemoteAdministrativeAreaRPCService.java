/*
 * Looks up administrative area records by their data ids for a tenant through the remote
 * RemoteAdministrativeAreaService, returning the remote list as is with no caching or error
 * handling.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.base.common.web.api.RemoteAdministrativeAreaService;
import com.zalmevel.base.common.web.domain.AdministrativeArea;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoteAdministrativeAreaRPCService {


    @RpcReference
    private RemoteAdministrativeAreaService remoteAdministrativeAreaService;


    public List<AdministrativeArea> queryByDataIds(List<Long> dataIds, String tenantKey){
        return remoteAdministrativeAreaService.queryByDataIds(dataIds, tenantKey);
    }
}
