package com.zalmevel.ebuilder.form.common.ebform.tools;

/**
 * Counts how often something happened (for logs).
 */
public class Counter {

    /**
     * A plain int with no locking, so increments from several threads can overlap.
     */
    private int count;

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
