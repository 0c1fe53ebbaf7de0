// Stand-in for the file server's download service (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileData;

public interface FileDownloadService {
    FileData downloadFile(Long fileId);

    FileData downloadFileCross(Long fileId);
}
