// Stand-in for RuntimeHelper of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.util;

import com.zalmevel.publishkit.context.SyncTableContextHolder;
import com.zalmevel.publishkit.functional.BusinessLogicWithResult;
import com.zalmevel.publishkit.functional.BusinessLogicWithoutResult;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.List;

/** Runs work inside a runtime-table context for the given app(s), opened here unless the thread has one. */
@Component
public class RuntimeHelper {
    private final SyncTableHelper syncTableHelper;

    @Value("${publishkit.runtime-service:false}")
    private boolean runtimeService;

    public RuntimeHelper(SyncTableHelper syncTableHelper) {
        this.syncTableHelper = syncTableHelper;
    }

    /** Whether this program serves published (runtime) apps. */
    public boolean isRuntimeService() {
        return runtimeService;
    }

    public <T> T performWithAutoSync(String appId, BusinessLogicWithResult<T> logic) {
        boolean opened = false;
        if (SyncTableContextHolder.getDynamicTableContext() == null && appId != null && !appId.isEmpty()) {
            syncTableHelper.initSyncContext(appId);
            opened = true;
        }
        try {
            return logic.execute();
        } finally {
            if (opened) {
                syncTableHelper.removeSyncContext();
            }
        }
    }

    public void performWithAutoSync(String appId, BusinessLogicWithoutResult logic) {
        performWithAutoSync(appId, () -> {
            logic.execute();
            return null;
        });
    }

    public <T> T performWithBatchSync(List<String> appIds, BusinessLogicWithResult<T> logic) {
        boolean opened = false;
        if (SyncTableContextHolder.getDynamicTableContext() == null && appIds != null && !appIds.isEmpty()) {
            syncTableHelper.initBatchSyncContext(appIds);
            opened = true;
        }
        try {
            return logic.execute();
        } finally {
            if (opened) {
                syncTableHelper.removeSyncContext();
            }
        }
    }

    public void performWithBatchSync(List<String> appIds, BusinessLogicWithoutResult logic) {
        performWithBatchSync(appIds, () -> {
            logic.execute();
            return null;
        });
    }
}
