// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.file.AttachMessageObj;
import com.zalmevel.eteams.file.client.file.FileData;

import java.util.List;

public interface FileDownloadClient {
    FileData getFileByte(Long fileId);

    /** The file of a tenant with its bytes. */
    FileData getFileByte(Long fileId, String tenantKey);

    /** How the file is shown in an instant message: its id, name and download address (when of the types). */
    AttachMessageObj getImUrlById(Long fileId, String tenantKey, List<String> docTypes);
}
