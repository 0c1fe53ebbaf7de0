// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/** Services of published apps: this program's bean of the interface. */
@Component
public class PublishKitRuntimeUtil {

    @Autowired
    private ApplicationContext context;

    public <T> T buildRpcService(Class<T> clazz, String group, String appId) {
        return context.getBean(clazz);
    }

    public <T> T buildRpcServiceNoDefaultGroup(Class<T> clazz, String appId) {
        return context.getBean(clazz);
    }

    public String getDefaultAppId() {
        return PublishKitUtil.getDefaultAppId();
    }
}
