// Stand-in for MsgPermissionInfo of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.dto;

import lombok.Data;

/** Whether the user may send messages. */
@Data
public class MsgPermissionInfo {
    private boolean canSend;
}
