// Stand-in for WfcRequestOperationResultDto of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.core.api.rest.flow.entity.operate;

import lombok.Data;

@Data
public class WfcRequestOperationResultDto {
}
