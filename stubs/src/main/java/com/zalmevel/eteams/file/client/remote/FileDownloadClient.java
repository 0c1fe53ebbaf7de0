// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.file.FileData;

public interface FileDownloadClient {
    FileData getFileByte(Long fileId);
}
