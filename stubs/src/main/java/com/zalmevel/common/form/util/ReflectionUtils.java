// Stand-in for ReflectionUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import java.lang.reflect.Field;

/** Reads and writes a named field of an object, looking through its superclasses. */
public class ReflectionUtils {
    public static void setFieldValue(Object target, String fieldName, Object value) {
        Field f = findField(target, fieldName);
        if (f == null) {
            return;
        }
        try {
            f.set(target, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot set " + fieldName, e);
        }
    }

    public static Object getFieldValue(Object target, String fieldName) {
        Field f = findField(target, fieldName);
        if (f == null) {
            return null;
        }
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + fieldName, e);
        }
    }

    private static Field findField(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
