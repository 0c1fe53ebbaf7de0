/*
 * Stand-in for the platform export-import (ei) library: SpringUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the beans of the running program.
 */
@Component("eiSpringUtil")
public class SpringUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    /** The bean of a type, or null when the program has none. */
    public static <T> T getBeanByFactory(Class<T> type) {
        return context == null ? null : context.getBeanProvider(type).getIfAvailable();
    }

    /** Every bean of a type. */
    public static <T> List<T> getServiceBeans(Class<T> type) {
        return context == null ? new ArrayList<>() : new ArrayList<>(context.getBeansOfType(type).values());
    }
}
