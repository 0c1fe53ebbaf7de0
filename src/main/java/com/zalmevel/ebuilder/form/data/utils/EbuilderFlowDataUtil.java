/*
 * Forwards flow data status changes to the flow RPC service without blocking the caller. Both
 * methods are @Async, so Spring runs them on another thread, but only when they are called through
 * the injected bean. The second variant also passes an application id.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class EbuilderFlowDataUtil {

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * Runs asynchronously, so callers see no result or error.
     */
    @Async
    public void updateFlowDataStatus(String requestIds, User user, String status) {
        ebuilderFlowForFormService.updateFlowDataStatus(requestIds, user, status);
    }

    @Async
    public void updateFlowDataStatus(Long appId, String requestIds, User user, String status) {
        ebuilderFlowForFormService.updateFlowDataStatus(appId, requestIds, user, status);
    }
}
