// Stand-in for the platform's file server client. File storage is another server, not part of this program:
// uploads are refused (id 0 / null), which the callers treat as a failed upload.
package com.zalmevel.common.batch.service;

import com.zalmevel.eteams.file.client.file.FileObj;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.io.File;

@Service
public class BatchFileUploadService {

    private static final Logger LOG = LoggerFactory.getLogger(BatchFileUploadService.class);

    public long remoteNewRpcUploadFile(String module, Object employeeId, File file) {
        LOG.warn("file server not available; {} not uploaded", file);
        return 0L;
    }

    public FileObj remoteNewReturnRpcUploadFile(String module, Object employeeId, File file, Long version) {
        LOG.warn("file server not available; {} not uploaded", file);
        return null;
    }
}
