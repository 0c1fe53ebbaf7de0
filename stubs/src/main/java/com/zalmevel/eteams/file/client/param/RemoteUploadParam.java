// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.param;

import lombok.Data;
import lombok.NoArgsConstructor;

/** Upload options: file name, the id of the thing the file belongs to, and the module. */
@Data
@NoArgsConstructor
public class RemoteUploadParam {
    private String fileName;
    private String refId;
    private String module;
    private boolean createDoc = true;
    private String source;
    private String commonText;
    private String tenantKey;

    public RemoteUploadParam(String fileName, String refId, String module) {
        this.fileName = fileName;
        this.refId = refId;
        this.module = module;
    }
}
