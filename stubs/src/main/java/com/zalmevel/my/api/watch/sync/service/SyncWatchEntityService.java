// Stand-in for SyncWatchEntityService of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.watch.sync.service;

import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;

public interface SyncWatchEntityService {
    void SyncData(EntityDTO dto, SyncType type);
}
