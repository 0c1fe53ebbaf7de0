// Stand-in for WeaverFileUploadService of the file upload server (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.common.WeaApiResult;

public interface WeaverFileUploadService {
    WeaApiResult<FileObj> upload(byte[] arg0, Long arg1, String arg2, RemoteUploadParam arg3);
}
