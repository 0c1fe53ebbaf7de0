/*
 * Stand-in for the platform export-import (ei) library: EiPrimaryKeyUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.apache.commons.lang3.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Primary key settings: "id" or "col1,col2:rule".
 */
public final class EiPrimaryKeyUtils {

    private EiPrimaryKeyUtils() {
    }

    /** Primary key column -> its id rule ("" when it has none), in the order of the setting. */
    public static Map<String, String> getPkMap(String primaryKey) {
        Map<String, String> result = new LinkedHashMap<>();
        String setting = StringUtils.isBlank(primaryKey) ? "id" : primaryKey;
        for (String item : setting.split(",")) {
            String[] split = item.split(":", 2);
            if (StringUtils.isNotBlank(split[0])) {
                result.put(split[0].trim(), split.length > 1 ? split[1].trim() : "");
            }
        }
        return result;
    }
}
