// Stand-in for AttachMessageObj of the eteams file server client (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.file;

import lombok.Data;

/** A file as an instant message shows it: id, name and download address. */
@Data
public class AttachMessageObj {
    private Long fileId;
    private String name;
    private String url;
}
