// Stand-in for FileInfoParam of the eteams file server client (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.param;

import lombok.Data;

@Data
public class FileInfoParam {
    private Boolean linkInfo;
}
