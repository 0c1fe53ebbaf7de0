// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.util;

import com.zalmevel.publishkit.PublishkitBaseConfigService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.List;

/** Services of published apps: this program's bean of the interface. */
@Component
public class PublishKitRuntimeUtil {

    @Autowired
    private ApplicationContext context;

    public <T> T buildRpcService(Class<T> clazz, String group, String appId) {
        return context.getBean(clazz);
    }

    public <T> T buildRpcService(Class<T> clazz, String group) {
        return context.getBean(clazz);
    }

    /** The RPC groups a service is served under: only this program's own, named after the service. */
    public List<String> getAllRpcGroup(String serviceName) {
        return Collections.singletonList(serviceName);
    }

    /** Whether the app runs on a separately deployed runtime (one of the publish kit's runtime apps). */
    public boolean isIndependentDeploy(String appId) {
        return appId != null && context.getBean(PublishkitBaseConfigService.class).getPublishkitBaseConfig()
                .getPublishRuntimeAppIds().contains(appId);
    }

    public <T> T buildRpcServiceNoDefaultGroup(Class<T> clazz, String appId) {
        return context.getBean(clazz);
    }

    public String getDefaultAppId() {
        return PublishKitUtil.getDefaultAppId();
    }
}
