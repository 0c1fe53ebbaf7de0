/*
 * Asks the remote flow status notifier in group ebuilderworkflow about the given user and returns
 * a plain boolean.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.flow.EbuilderFlowStatusNotifierRpc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.stereotype.Service;

@Service
public class EbuilderFlowStatusNotifierRpcService {

    @RpcReference(group = "ebuilderworkflow")
    EbuilderFlowStatusNotifierRpc ebuilderFlowStatusNotifierRpc;

    public boolean isFlowCard(SimpleEmployee user) {
        Boolean statusNotifier = ebuilderFlowStatusNotifierRpc.StatusNotifier(user);
        // The Util.isNotEmpty check runs first, so a null Boolean is never unboxed and yields
        // false.
        return Util.isNotEmpty(statusNotifier) && statusNotifier;
    }
}
