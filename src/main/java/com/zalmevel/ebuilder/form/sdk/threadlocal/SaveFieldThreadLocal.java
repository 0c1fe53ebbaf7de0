package com.zalmevel.ebuilder.form.sdk.threadlocal;

/**
 * The field save under way in the current thread.
 */
public class SaveFieldThreadLocal {

    private static final ThreadLocal<SaveFieldEntity> CURRENT = new ThreadLocal<>();

    /** The save under way in this thread; the first call of a save starts its entity. */
    public static SaveFieldEntity get() {
        if (CURRENT.get() == null) {
            CURRENT.set(new SaveFieldEntity());
        }
        return CURRENT.get();
    }

    /**
     * Setting null makes the next get start a fresh entity.
     */
    public static void set(SaveFieldEntity entity) {
        CURRENT.set(entity);
    }

    /**
     * Call when the save ends, or a pooled thread's next save sees this entity.
     */
    public static void remove() {
        CURRENT.remove();
    }
}
