/*
 * Component that passes two download lookups to the remote FileDownloadClient, an IM URL and raw
 * file bytes. The id and tenant key go through unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.eteams.file.client.file.AttachMessageObj;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.remote.FileDownloadClient;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FileDownloadClientRpcService {
    @RpcReference
    private FileDownloadClient fileDownloadClient;

    public AttachMessageObj getImUrlById(Long id, String tenantKey, List<String> docType){
        return fileDownloadClient.getImUrlById(id,tenantKey, docType);
    }

    public FileData getFileByte(Long id, String tenantKey){
        return fileDownloadClient.getFileByte(id,tenantKey);
    }
}
