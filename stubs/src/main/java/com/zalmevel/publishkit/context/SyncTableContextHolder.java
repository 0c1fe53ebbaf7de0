// Stand-in for SyncTableContextHolder of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.context;

import com.zalmevel.publishkit.api.entry.DynamicTableContext;

public class SyncTableContextHolder {
    public static DynamicTableContext getDynamicTableContext() {
        return null;
    }
}
