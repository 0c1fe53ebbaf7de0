// Stand-in for MsgPermissionInfo of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.dto;

import lombok.Data;

@Data
public class MsgPermissionInfo {
}
