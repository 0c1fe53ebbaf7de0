// Stand-in for SyncTableHelper of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.util;

import com.zalmevel.publishkit.api.entry.DynamicTableContext;
import com.zalmevel.publishkit.api.entry.PublishAppConfig;
import com.zalmevel.publishkit.context.SyncTableContextHolder;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Opens and closes the runtime-table context of the current thread for one app or several. */
@Component
public class SyncTableHelper {
    public void initSyncContext(String appId) {
        initBatchSyncContext(Collections.singletonList(appId));
    }

    public void initBatchSyncContext(List<String> appIds) {
        DynamicTableContext context = new DynamicTableContext();
        context.setAppIds(new ArrayList<>(appIds));
        if (!appIds.isEmpty()) {
            context.setAppConfig(new PublishAppConfig(appIds.get(0)));
        }
        SyncTableContextHolder.setDynamicTableContext(context);
    }

    public void removeSyncContext() {
        SyncTableContextHolder.clear();
    }
}
