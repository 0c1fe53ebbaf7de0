/*
 * Declares the packing work done inside a service: handling one received packing task, uploading
 * JSON, object or byte data as named files for an employee, caching large values per task and
 * module, resolving cross-service where conditions and the final result callback.
 */
package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.ebuilder.common.packing.common.param.CacheServerDataIdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingCrossServiceParam;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;

public interface PackingService {
    /**
     * Takes the same EbuilderPackingContext type that PackingDynamicQueueService.sendPackingTask
     * sends.
     */
    void handlePackingTask(EbuilderPackingContext packingContext);

    Long uploadJsonData(String jsonData, String fileName, Long employeeId);

    Long uploadObjectData(Object data, String fileName, Long employeeId);

    Long uploadByteData(byte[] btArr, String fileName, Long employeeId);

    void packingFinalResultCallback(PackingFinalResultContext finalResultContext);

    boolean cacheBigData(String taskId, boolean parseSupport, String moduleKey, String key, Object value, int time);

    Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key);

    void getCrossServiceWhere(PackingCrossServiceParam crossServiceParam);

    String cacheServerDataId(CacheServerDataIdParam requestParam);
}
