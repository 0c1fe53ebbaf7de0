/*
 * Keeps the Spring application context in a static field, set by Spring when it creates this
 * component, and answers static lookups of beans, bean providers and environment properties from
 * it for code that is not a bean. Every lookup reads that field, so calls made before Spring sets
 * it fail with a NullPointerException.
 */
package com.zalmevel.ebuilder.common.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import java.util.Map;

/**
 * Static access to the Spring beans of the program.
 */
@Component
public class EbuilderSpringUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        EbuilderSpringUtils.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }

    /** The bean named after the class (type name or decapitalised simple name), else the bean of that type. */
    public static Object getBeanByName(String name) {
        // Lookup order: the name as given, then its decapitalised simple name, then the bean of
        // that class; com.example.FooService tries that string, then fooService, then the
        // FooService type.
        if (applicationContext.containsBean(name)) {
            return applicationContext.getBean(name);
        }
        String simple = name.substring(name.lastIndexOf('.') + 1);
        // An empty name fails here, as charAt(0) has no character.
        String beanName = Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
        if (applicationContext.containsBean(beanName)) {
            return applicationContext.getBean(beanName);
        }
        try {
            // If the class exists but has no bean, Spring's own lookup exception propagates
            // instead.
            return applicationContext.getBean(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no bean " + name, e);
        }
    }

    public static <T> ObjectProvider<T> getBeanProvider(Class<T> clazz) {
        return applicationContext.getBeanProvider(clazz);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> clazz) {
        return applicationContext.getBeansOfType(clazz);
    }

    public static String getProperty(String key) {
        return applicationContext.getEnvironment().getProperty(key);
    }
}
