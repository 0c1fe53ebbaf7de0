package com.zalmevel.ebuilder.common.util;


import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;

/**
 * Published-kit helpers: in this single program every RPC service is a local bean, whatever app it is published for.
 */
public class PublishKitUtil {

    public static final String DEFAULT_APP_ID = "";

    private PublishKitUtil() {
    }

    public static String getDefaultAppId() {
        return DEFAULT_APP_ID;
    }

    /**
     * appId is ignored here, and group and appId are ignored below: the bean is looked up by type
     * alone, so every app gets the same local bean.
     */
    public static <T> T getRpcBean(Class<T> clazz, String appId) {
        return EbuilderSpringUtils.getBean(clazz);
    }

    public static <T> T getRpcBean(Class<T> clazz, String group, String appId) {
        return EbuilderSpringUtils.getBean(clazz);
    }
}
