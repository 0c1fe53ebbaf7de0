// Stand-in for RequestOperationResultEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.core.flow;

import lombok.Data;

@Data
public class RequestOperationResultEntity {
}
