/*
 * Stand-in for the platform export-import (ei) library: EiBaseCacheUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import com.zalmevel.common.cache.base.BaseCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Values export-import keeps in the cache; the "...AndManage" ones also note the key under their task, so
 * {@link #clearTaskCache(String, String)} drops them when the task ends.
 */
public final class EiBaseCacheUtils {

    /** Keys noted under a task live this long (seconds). */
    private static final long MANAGED_SECONDS = 24 * 3600L;

    private EiBaseCacheUtils() {
    }

    private static BaseCache cache() {
        return SpringUtil.getBean(BaseCache.class);
    }

    public static boolean cacheValue(String module, String key, Object value, long seconds) {
        return cache().set(module, key, value, seconds);
    }

    public static Object getCacheValue(String module, String key) {
        return cache().get(module, key);
    }

    /** Same as {@link #getCacheValue(String, String)}: values are kept as objects, not as Kryo bytes. */
    public static Object getCacheValueByKryo(String module, String key) {
        return getCacheValue(module, key);
    }

    public static boolean clearCacheValue(String module, String key) {
        return cache().del(module, key);
    }

    @SuppressWarnings("unchecked")
    private static void manage(String module, String key, String taskId) {
        String listKey = "managedKeys:" + taskId;
        Object keys = cache().get(module, listKey);
        List<String> list = keys instanceof List ? new ArrayList<>((List<String>) keys) : new ArrayList<>();
        if (!list.contains(key)) {
            list.add(key);
            cache().set(module, listKey, list, MANAGED_SECONDS);
        }
    }

    public static boolean cacheValueAndManage(String module, String key, Object value, String taskId) {
        manage(module, key, taskId);
        return cache().set(module, key, value, MANAGED_SECONDS);
    }

    public static boolean installerCacheAndManage(String module, String key, Object value, String taskId) {
        return cacheValueAndManage(module, key, value, taskId);
    }

    public static boolean packingCacheAndManage(String module, String key, Object value, String taskId) {
        return cacheValueAndManage(module, key, value, taskId);
    }

    /** Drops every key noted under the task. */
    @SuppressWarnings("unchecked")
    public static void clearTaskCache(String module, String taskId) {
        String listKey = "managedKeys:" + taskId;
        Object keys = cache().get(module, listKey);
        if (keys instanceof List) {
            ((List<String>) keys).forEach(k -> cache().del(module, k));
        }
        cache().del(module, listKey);
    }

    /** The value read back as the given type (values are kept as objects here). */
    public static Object getCacheValueByKryo(String module, String key, Class<?> type) {
        return getCacheValue(module, key);
    }
}
