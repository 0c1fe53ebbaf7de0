// Stand-in for SyncTableContextHolder of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.context;

import com.zalmevel.publishkit.api.entry.DynamicTableContext;

/** The runtime-table context of the current thread. */
public class SyncTableContextHolder {
    private static final ThreadLocal<DynamicTableContext> CONTEXT = new ThreadLocal<>();

    public static DynamicTableContext getDynamicTableContext() {
        return CONTEXT.get();
    }

    public static void setDynamicTableContext(DynamicTableContext context) {
        CONTEXT.set(context);
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
