/*
 * Asks the remote OperatorInfoRest service, bound to the "workflow" RPC group, whether a user has
 * create authority for a workflow id, and returns its answer directly.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.workflow.pathdef.api.rest.pathnode.OperatorInfoRest;

import org.springframework.stereotype.Service;

@Service
public class OperatorInfoRestRPCService {

    @RpcReference(group = "workflow")
    private OperatorInfoRest operatorInfoRest;

    public Boolean verifyUserCreateAuthority(Long userId,Long workflowid){
        return operatorInfoRest.verifyUserCreateAuthority(userId,workflowid);
    }
}
