// Stand-in for WfpSysFieldPermissionRpcDto of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.dto.sysfield;

import lombok.Data;

@Data
public class WfpSysFieldPermissionRpcDto {
}
