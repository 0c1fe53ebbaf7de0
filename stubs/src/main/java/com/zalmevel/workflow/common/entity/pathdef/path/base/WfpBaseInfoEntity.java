// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.pathdef.path.base;

import lombok.Data;

/** The base information of a workflow path (definition): id, name, and 0 when not deleted. */
@Data
public class WfpBaseInfoEntity {
    private Long id;
    private String workflowName;
    private int deleteType;
}
