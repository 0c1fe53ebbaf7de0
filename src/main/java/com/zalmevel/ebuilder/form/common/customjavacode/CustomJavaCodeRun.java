package com.zalmevel.ebuilder.form.common.customjavacode;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs a piece of custom Java code set up in the designer: the class of the given name (a Spring bean of
 * that class when there is one) is asked to execute(Map) with the parameters, and its answer returned.
 */
public class CustomJavaCodeRun {

    public static Object run(String className, Map<?, ?> params) {
        // A blank class name runs nothing and returns null.
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            return execute(Class.forName(className.trim()), params);
        } catch (ReflectiveOperationException e) {
            // This covers an unknown class, a missing execute(Map) and an exception thrown inside
            // execute.
            throw new IllegalStateException("custom code " + className + " failed: " + e.getMessage(), e);
        }
    }

    private static Object execute(Class<?> clazz, Map<?, ?> params) throws ReflectiveOperationException {
        Object target;
        try {
            target = com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper.popBean(clazz);
        } catch (RuntimeException e) {
            target = null;
        }
        if (target == null) {
            target = clazz.getDeclaredConstructor().newInstance();
        }
        // execute must be public, since getMethod finds only public methods.
        Method execute = clazz.getMethod("execute", Map.class);
        return execute.invoke(target, params);
    }
}
