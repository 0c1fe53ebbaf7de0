/*
 * Thin Spring facade over the remote FileClientService. Each method passes its arguments straight
 * through and returns the remote result, with no checks or exception handling. Lookup, deletion
 * and reference updates of file objects therefore all behave exactly as the file service defines
 * them.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.FileInfoParam;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.EntityType;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FileClientRPCService {
    /**
     * Resolved by the RPC framework, and every method in this class calls through it.
     */
    @RpcReference
    private FileClientService fileClientService;

    public List<FileObj> findByRefIds(List<Long> refIds) {
        return fileClientService.findByRefIds(refIds);
    }

    public void delete(List<Long> ids, Integer status) {
        fileClientService.delete(ids, status);
    }

    public void updateRefId(Long refId, Long[] fileIds, String source) {
        fileClientService.updateRefId(refId, fileIds,source);
    }

    public List<FileObj> findFileObjs(String tenantKey, List<Long> ids, Long userId) {
        return fileClientService.findFileObjs(tenantKey, ids,userId);
    }
    public List<FileObj> getFileByEntity(Long id, EntityType module) {
        return fileClientService.getFileByEntity(id,module);
    }

    public FileObj get(Long id) {
        return fileClientService.get(id);
    }
    public List<FileObj> getFileObjWithLinkInfoByIds(List<Long> ids){
        // Builds a parameter object with link info switched on, so the lookup by ids asks for link
        // information as well. Other FileInfoParam fields keep their defaults.
        FileInfoParam fileInfoParam =new FileInfoParam();
        fileInfoParam.setLinkInfo(true);
        return fileClientService.getByIdsParam(ids,fileInfoParam);
    }

    public FileObj getById(Long id) {
        return fileClientService.getById(id);
    }

    public FileObj getFileObjById(Long id, Long userId) {
        return fileClientService.getFileObjById(id,userId);
    }
}
