// Stand-in for OperatorInfoRest of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.pathdef.api.rest.pathnode;

public interface OperatorInfoRest {
    Boolean verifyUserCreateAuthority(Long userId, Long workflowid);
}
