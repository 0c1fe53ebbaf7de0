/*
 * Holds, per thread, the map of cache key to cache group that EbCommonMindMapDataCache fills and
 * later deletes; set, get and remove delegate to one static ThreadLocal.
 */
package com.zalmevel.ebuilder.form.view.mindmap.utils;

import java.util.Map;

/**
 * 功能描述:eb-common的mindmap的threadLocal的工具类
 */
public class EbCommonMindMapThreadLocal {

    private static final ThreadLocal<Map<String, String>> MINDMAP_THREAD_LOCAL = new ThreadLocal<Map<String, String>>();

    /**
     * 功能描述:给threadLocal赋值
     */
    public static void set(Map<String, String> cache) {
        MINDMAP_THREAD_LOCAL.set(cache);
    }

    /**
     * 功能描述: 获取threadLocal变量
     */
    public static Map<String, String> get() {
        return MINDMAP_THREAD_LOCAL.get();
    }

    /**
     * 功能描述: 移除threadLocal变量
     */
    public static void remove() {
        MINDMAP_THREAD_LOCAL.remove();
    }
}
