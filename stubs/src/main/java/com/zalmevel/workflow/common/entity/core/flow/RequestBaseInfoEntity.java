// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.core.flow;

import lombok.Data;

/** The base information of a workflow request: its id and the workflow it runs. */
@Data
public class RequestBaseInfoEntity {
    private Long requestId;
    private Long workflowId;
}
