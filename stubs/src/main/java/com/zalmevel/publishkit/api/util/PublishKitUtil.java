// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Routing of calls to published apps. Every service runs in this program, so a service of an app is
 * this program's bean of that interface, and nothing is routed elsewhere.
 */
@Component
public class PublishKitUtil implements ApplicationContextAware {

    public static PublishKitUtil instance;

    private static ApplicationContext context;

    public PublishKitUtil() {
        instance = this;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getRpcBean(Class<T> clazz, String appId) {
        return context.getBean(clazz);
    }

    public static <T> T getRpcBean(Class<T> clazz, String module, String appId) {
        return context.getBean(clazz);
    }

    /** No app is the default target of a separate runtime. */
    public static String getDefaultAppId() {
        return "";
    }

    public boolean shouldRoute(String serverName) {
        return false;
    }

    public String getRealServiceName(String serviceName, String groupKey) {
        return serviceName;
    }

    public boolean checkRuntimeAppTarget(long appId) {
        return false;
    }

    /** Service name -> runtime service name; empty, as no service has a separate runtime. */
    public Map<String, String> getRuntimeMapping() {
        return new HashMap<>();
    }

    public boolean isAllinoneServer(String serviceName) {
        return true;
    }
}
