/*
 * Stand-in for the platform export-import (ei) library: BaseCacheValueExecute, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.execute;

import com.zalmevel.common.ei.utils.EiBaseCacheUtils;

/**
 * Writes and reads one kind of value in the cache.
 */
public class BaseCacheValueExecute<T> {

    public boolean cacheValue(String module, String key, Object value, long seconds) {
        return EiBaseCacheUtils.cacheValue(module, key, value, seconds);
    }

    @SuppressWarnings("unchecked")
    public T getCacheValue(String module, String key) {
        return (T) EiBaseCacheUtils.getCacheValue(module, key);
    }
}
