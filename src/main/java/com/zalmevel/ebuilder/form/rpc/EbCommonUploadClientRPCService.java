/*
 * Uploads file bytes through the injected remote upload client and also exposes that client so
 * callers can reach methods not wrapped here.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.eteams.file.client.remote.UploadClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;

@Service
public class EbCommonUploadClientRPCService {

    @RpcReference
    private UploadClientService uploadClientService;

    /**
     * Hands out the injected reference itself, so callers share the same proxy.
     */
    public UploadClientService getUploadClientService() {
        return uploadClientService;
    }

    /**
     * 远程上传文件
     *
     * @param file
     * @param employeeId
     * @param contentType
     * @param remoteUploadParam
     * @return
     */
    public FileObj remoteUpload(byte[] file, Long employeeId, String contentType, RemoteUploadParam remoteUploadParam){
        // The whole file is held in memory as a byte array and sent in one call; the returned
        // FileObj comes from the remote side.
        return uploadClientService.remoteUpload(file,employeeId,contentType,remoteUploadParam);
    }

}
