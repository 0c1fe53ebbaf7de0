/*
 * Creates, batch-creates, renames and deletes outside open APIs by passing each call, with
 * arguments unchanged, to the remote RemoteAuthApiInfoOpenService. Every method returns the remote
 * WeaResult directly, so success or failure must be read from that result. Nothing here retries or
 * catches errors.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.service.authapi.RemoteAuthApiInfoOpenService;
import com.zalmevel.teams.entityType.ApiClassificationEnum;
import com.zalmevel.teams.entityType.SimpleOpenApiInfo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoteAuthApiInfoOpenRPCService {


    @RpcReference
    private RemoteAuthApiInfoOpenService remoteAuthApiInfoOpenService;

    /**
     * deleteOpenApi and renameApi take the same apiPath and ApiClassificationEnum arguments that
     * this method sends when creating an entry.
     */
    public WeaResult<SimpleOpenApiInfo> createOutSideOpenApi(Long employeeId, String tenantkey,String apiName,String apiPath,
                                                             String apiVersion,ApiClassificationEnum apiClassificationEnum,
                                                             String apiStatus, Integer hide){

        return remoteAuthApiInfoOpenService.createOutSideOpenApi(employeeId, tenantkey, apiName, apiPath, apiVersion, apiClassificationEnum, apiStatus, hide);
    }

    public WeaResult<String> deleteOpenApi(Long employeeId,String tenantKey,String apiPath,ApiClassificationEnum apiClassificationEnum ){

        return remoteAuthApiInfoOpenService.deleteOpenApi(employeeId, tenantKey, apiPath, apiClassificationEnum);
    }

    /**
     * Batch form of createOutSideOpenApi: the entries arrive as SimpleOpenApiInfo objects that
     * share one classification and one hide flag.
     */
    public WeaResult<String> batchCreateOutSideOpenApi(Long employeeId, String tenantKey, List<SimpleOpenApiInfo> apiInfos, ApiClassificationEnum apiClassificationEnum,Integer hide){
        return remoteAuthApiInfoOpenService.batchCreateOutSideOpenApi(employeeId, tenantKey, apiInfos, apiClassificationEnum, hide);
    }


    public WeaResult<String> renameApi(Long employeeId, String tenantKey, String apiPath, ApiClassificationEnum apiClassificationEnum, String newName){
        return remoteAuthApiInfoOpenService.renameApi(employeeId,tenantKey, apiPath, apiClassificationEnum, newName);
    }
}
