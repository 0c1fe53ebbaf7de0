/*
 * Builds the cache key of a packing task as prefix:taskId:type; task 42 with type "progress" gives
 * ebuilder_packing:42:progress.
 */
package com.zalmevel.ebuilder.common.packing.utils;

/**
 * Cache keys of packing tasks.
 */
public class RedisKeyUtils {

    public static final String PREFIX = "ebuilder_packing";

    private RedisKeyUtils() {
    }

    public static String getKey(Long packingTaskId, String type) {
        return PREFIX + ":" + packingTaskId + ":" + type;
    }
}
