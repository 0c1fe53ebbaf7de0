// Stand-in for the file server's upload service (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;

public interface FileUploadService {
    FileObj uploadLocalFile(byte[] data, Long employeeId, String contentType, RemoteUploadParam param);

    /** Uploads a file given as Base64 text (a "data:...;base64," prefix is allowed). */
    default FileObj uploadLocalFileWithBase64(String base64, Long employeeId, String contentType, RemoteUploadParam param) {
        String text = base64 == null ? "" : base64;
        int comma = text.startsWith("data:") ? text.indexOf(',') : -1;
        return uploadLocalFile(java.util.Base64.getMimeDecoder().decode(text.substring(comma + 1)), employeeId, contentType, param);
    }
}
