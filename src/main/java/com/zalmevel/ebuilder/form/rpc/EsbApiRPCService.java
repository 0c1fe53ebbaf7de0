/*
 * Spring service that forwards four calls unchanged to the remote EsbApi reference and returns its
 * results as they are. It adds no checks, conversion or error handling, so remote exceptions reach
 * the caller directly.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.rpc.EsbApi;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class EsbApiRPCService {
    @RpcReference
    private EsbApi esbApi;

    public Map<String, String> applicationIsEmpty(List<Long> sceneIdList, Long appId, String tenantKey) {
        return esbApi.applicationIsEmpty(sceneIdList, appId, tenantKey);
    }

    public Map<String, String> getApplicationByIds(List<Long> sceneIdList, Long appId, String tenantKey) {
        return esbApi.getApplicationByIds(sceneIdList, appId, tenantKey);
    }

    public EsbResponseEntity execute(String componentType, Long id, String data, Long employeeId) {
        return esbApi.execute(componentType, id, data, employeeId);
    }

    public EsbResponseEntity ebSeqExecute(String componentType, Long id, String data, Long employeeId) {
        return esbApi.ebSeqExecute(componentType, id, data, employeeId);
    }

}
