/*
 * Keeps, for each thread, a map from cache keys to their cache groups. set stores the map, get
 * reads it, and remove clears it.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset.cache;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 多语言设置缓存ThreadLocal，用于存放缓存key和组
 */
public class MultilangCacheThreadLocal {

    private static final ThreadLocal<Map<String, String>> MULTILANG_CACHE_KEY_THREAD_LOCAL = new ThreadLocal<>();

    public static void set(Map<String, String> multilangCacheKey) {
        MULTILANG_CACHE_KEY_THREAD_LOCAL.set(multilangCacheKey);
    }

    public static Map<String, String> get() {
        // When nothing is stored, Util.emptyOr gets a fresh map as its fallback. That map is never
        // saved back, so writing to it changes nothing for the thread.
        return Util.emptyOr(MULTILANG_CACHE_KEY_THREAD_LOCAL.get(),new HashMap<String, String>(16));
    }

    /**
     * Clearing the value keeps a pooled thread from carrying keys into its next task.
     */
    public static void remove() {
        MULTILANG_CACHE_KEY_THREAD_LOCAL.remove();
    }
}
