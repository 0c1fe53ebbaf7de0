/*
 * Spring bean that builds an RPC client for an interface and group by delegating to
 * PublishKitRuntimeUtil.buildRpcService, adding no logic of its own.
 */
package com.zalmevel.ebuilder.form.remote;

import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component

public class RpcClientTool {

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    public <T> T doInvoke(Class<T> tClass, String group) {
        return publishKitRuntimeUtil.buildRpcService(tClass, group);
    }
}
