// Stand-in for AttachMessageObj of the eteams file server client (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.file;

import lombok.Data;

@Data
public class AttachMessageObj {
}
