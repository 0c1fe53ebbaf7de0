// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;

public interface UploadClientService {
    FileObj remoteUpload(byte[] data, Long employeeId, String contentType, RemoteUploadParam param);
}
