package com.zalmevel.ebuilder.form.sdk.threadlocal;

/**
 * The field save under way in the current thread.
 */
public class SaveFieldThreadLocal {

    private static final ThreadLocal<SaveFieldEntity> CURRENT = new ThreadLocal<>();

    public static SaveFieldEntity get() {
        return CURRENT.get();
    }

    public static void set(SaveFieldEntity entity) {
        CURRENT.set(entity);
    }

    public static void remove() {
        CURRENT.remove();
    }
}
