/*
 * Base class for services that build an RPC proxy at call time instead of injecting one.
 * Subclasses supply the service interface and a default group, and PublishKitRuntimeUtil builds
 * the proxy. One overload appends the configured group module to the group; the other keeps the
 * default group and targets a specific application id.
 */
package com.zalmevel.ebuilder.form.rpc.base;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract class EbAbstractRPCService {

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    @Value("${weaver.publishkit.groupModule:}")
    private String groupModule;
    protected abstract String getDefaultGroup();

    protected abstract <T> Class<T> getClazz();

    public <T> T getRealRpcService() {
        String defaultGroup = getDefaultGroup();
        // With the default group ebuilderform and groupModule set to abc, the group becomes
        // ebuilderform_abc; because the property defaults to empty, the default group is otherwise
        // used alone.
        String newRpcGroup = Util.isEmpty(groupModule) ? defaultGroup : String.format("%s_%s", defaultGroup, groupModule);
        return (T) publishKitRuntimeUtil.buildRpcService(getClazz(), newRpcGroup);
    }

    public <T> T getRealRpcService(Long appId) {
        String targetAppId;

        // A null appId falls back to the runtime default app id, and this overload never applies
        // the groupModule suffix.
        if (null == appId) {
            targetAppId = publishKitRuntimeUtil.getDefaultAppId();
        } else {
            targetAppId = Util.null2String(appId);
        }
         return (T) publishKitRuntimeUtil.buildRpcService(getClazz(), getDefaultGroup(),targetAppId);
    }

}
