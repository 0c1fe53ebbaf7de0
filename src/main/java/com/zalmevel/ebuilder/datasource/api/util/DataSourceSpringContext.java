/*
 * Keeps the application context that Spring passes to this bean once the bean is created, so
 * static code can fetch beans and settings. Until then getApplicationContext returns null, and
 * getProperty returns its default value.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the application context and its settings for code that is not a bean.
 */
@Component
public class DataSourceSpringContext implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        DataSourceSpringContext.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
        if (applicationContext == null) {
            return defaultValue;
        }
        return applicationContext.getEnvironment().getProperty(key, type, defaultValue);
    }
}
