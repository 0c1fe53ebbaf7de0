/*
 * Declares a Spring service that holds a RemoteBaseSocketService proxy, which the framework
 * injects through @RpcReference with default settings.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.baseserver.loginuser.RemoteBaseSocketService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;

@Service
public class RemoteBaseSocketRPCService {


    @RpcReference
    private RemoteBaseSocketService remoteBaseSocketService;


}
