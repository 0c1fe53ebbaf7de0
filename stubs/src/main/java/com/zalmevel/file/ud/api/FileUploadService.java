// Stand-in for the file server's upload service (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;

public interface FileUploadService {
    FileObj uploadLocalFile(byte[] data, Long employeeId, String contentType, RemoteUploadParam param);
}
