package com.zalmevel.ebuilder.form.common.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that travel with the current thread (the request's referer, the slow-log business type and app,
 * ...); threads handed work copy them over and clear them when done.
 */
public class AmbientDataContext {

    /**
     * One map per thread, made on first use; a pooled thread keeps its map until clear() is
     * called.
     */
    private static final ThreadLocal<Map<String, Object>> DATA = ThreadLocal.withInitial(HashMap::new);

    public static void set(String key, Object value) {
        DATA.get().put(key, value);
    }

    /**
     * The value of the key when it is of the given type, else null.
     */
    public static Object get(String key, Class<?> clazz) {
        Object value = DATA.get().get(key);
        // A value of another type reads as null, the same as a missing key.
        return clazz != null && clazz.isInstance(value) ? value : null;
    }

    public static void clear() {
        DATA.remove();
    }
}
