/*
 * Stores each packing task's progress as a JSON map with the keys progress and step in BaseCache,
 * one entry per task id and service name. An update reads the current map, overwrites only the
 * fields given as non-null and writes the whole map back with a fresh lifetime, so an update with
 * both values null still renews the entry.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.service.IPackingCommonService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the progress of packing tasks in the cache (module ebuilder-packing), for the progress queries.
 */
@Service
public class PackingCommonServiceImpl implements IPackingCommonService {

    private static final String CACHE_MODULE = "ebuilder-packing";
    /**
     * Half an hour, as for the other packing caches, renewed on every update.
     */
    private static final int CACHE_SECONDS = 1800;

    @Resource
    private BaseCache baseCache;

    /**
     * Example: task 42 of service ebuilder-form gives packing_process_42_ebuilder-form, so
     * different services of one task keep separate records.
     */
    private static String key(EbuilderPackingContext context) {
        return "packing_process_" + context.getPackingTaskId() + "_" + context.getServiceName();
    }

    @Override
    public void updateProcessCache(EbuilderPackingContext packingContext, String progress, PackingProcessI18nEnum step) {
        // A null step enum becomes a null step string, which leaves the stored step unchanged.
        updateProcessCacheByString(packingContext, progress, step == null ? null : step.getProcessStep());
    }

    @Override
    public void updateProcessCacheByString(EbuilderPackingContext packingContext, String progress, String step) {
        // Reading first keeps whichever field is not passed; for example stored {progress: 40.00%,
        // step: A} plus (null, B) becomes {progress: 40.00%, step: B}.
        Map<String, String> process = getProcessCache(packingContext);
        if (progress != null) {
            process.put("progress", progress);
        }
        if (step != null) {
            process.put("step", step);
        }
        baseCache.set(CACHE_MODULE, key(packingContext), JSONUtil.stringify(process), CACHE_SECONDS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getProcessCache(EbuilderPackingContext packingContext) {
        Object cached = baseCache.get(CACHE_MODULE, key(packingContext));
        // A missing or empty cache value, or one that parses to null, yields a new empty map, so
        // callers never get null.
        Map<String, String> process = Util.isEmpty(cached) ? null : JSONUtil.parse(cached, HashMap.class);
        return process == null ? new HashMap<>() : process;
    }
}
