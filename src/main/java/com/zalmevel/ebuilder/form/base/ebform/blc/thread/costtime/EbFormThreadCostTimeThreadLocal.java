/*
 * Holds one thread's cost-time map. doAll sets it and readers get it. remove clears it, because
 * pooled threads keep their values.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime;

import java.util.Map;

public class EbFormThreadCostTimeThreadLocal {

    private static final ThreadLocal<Map<String,String>> map = new ThreadLocal<Map<String,String>>();

    public static Map<String,String> get() {
        return map.get();
    }

    public static void set(Map<String,String> entity) {
        map.set(entity);
    }

    public static void remove() {
        map.remove();
    }
}
