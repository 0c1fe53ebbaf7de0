// Stand-in for WatchRest of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.watch.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.watch.entity.BatchWatchDTO;

public interface WatchRest {
    WeaResult<Boolean> batchWatch(BatchWatchDTO batchDto);
    WeaResult<Boolean> batchCancleWatch(BatchWatchDTO batchDto);
}
