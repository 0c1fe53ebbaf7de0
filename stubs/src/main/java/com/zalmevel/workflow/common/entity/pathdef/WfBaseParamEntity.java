// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.pathdef;

import lombok.Data;

@Data
public class WfBaseParamEntity {
    private Long workflowId;
    private Long nodeId;
    private Long requestId;
}
