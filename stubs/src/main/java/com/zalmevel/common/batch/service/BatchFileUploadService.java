// Stand-in for the platform's file-server client of the batch library: uploads a local file to the program's file
// store (UploadClientService, the file-server stand-in) and answers its file id (0 / null when the upload fails).
package com.zalmevel.common.batch.service;

import com.zalmevel.common.batch.utils.FileUtils;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.eteams.file.client.remote.UploadClientService;
import com.zalmevel.teams.security.context.TenantContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Service
public class BatchFileUploadService {

    private static final Logger LOG = LoggerFactory.getLogger(BatchFileUploadService.class);

    private final UploadClientService uploadClient;

    public BatchFileUploadService(UploadClientService uploadClient) {
        this.uploadClient = uploadClient;
    }

    public long remoteNewRpcUploadFile(String module, Object employeeId, File file) {
        FileObj obj = remoteNewReturnRpcUploadFile(module, employeeId, file, null);
        return obj == null || obj.getId() == null ? 0L : obj.getId();
    }

    public FileObj remoteNewReturnRpcUploadFile(String module, Object employeeId, File file, Long version) {
        try {
            RemoteUploadParam param = new RemoteUploadParam(file.getName(), null, module);
            param.setTenantKey(TenantContext.getCurrentTenantKey());
            Long employee = employeeId == null || String.valueOf(employeeId).isEmpty() ? null : Long.valueOf(String.valueOf(employeeId));
            return uploadClient.remoteUpload(Files.readAllBytes(file.toPath()), employee,
                    FileUtils.getContentType(file.getName()), param);
        } catch (IOException | RuntimeException e) {
            LOG.error("upload of {} failed", file, e);
            return null;
        }
    }
}
