// Stand-in for SyncTableHelper of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.util;

import java.util.List;

public class SyncTableHelper {
    public void initSyncContext(String arg0) {
        
    }
    public void removeSyncContext() {
        
    }
    public void initBatchSyncContext(List<String> arg0) {
        
    }
}
