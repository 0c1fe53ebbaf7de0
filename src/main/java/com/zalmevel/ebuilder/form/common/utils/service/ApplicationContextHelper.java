/*
 * Spring calls setApplicationContext when it creates this component, storing the context in a
 * static field so static code can look up beans. Before that, both popBean methods return null
 * rather than throwing; afterwards getBean's own exceptions for a missing bean pass through.
 */
package com.zalmevel.ebuilder.form.common.utils.service;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Hands out Spring beans to code that is not a bean itself.
 */
@Component
public class ApplicationContextHelper implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T popBean(Class<T> clazz) {
        return context == null ? null : context.getBean(clazz);
    }

    public static <T> T popBean(String name, Class<T> clazz) {
        return context == null ? null : context.getBean(name, clazz);
    }
}
