/*
 * A JVM-wide boolean flag, read and written through static methods, that ButtonInit.run checks,
 * sets and clears around each run.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

public class ButtonInitLock {

    private static ButtonInitLock instance = new ButtonInitLock();

    private boolean lock = false;

    public static boolean getLock() {
        return instance.lock;
    }

    public static void setLock(boolean lock) {
        instance.lock = lock;
    }
}
