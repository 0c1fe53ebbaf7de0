// Stand-in for WeaverFileUploadService of the file upload server (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.common.WeaApiResult;

public interface WeaverFileUploadService {
    /** Stores the bytes as a file of the given type for the employee; answers the stored file. */
    WeaApiResult<FileObj> upload(byte[] content, Long employeeId, String fileType, RemoteUploadParam param);
}
