/*
 * Builds the failure response map with message "fail" and code 500. Each call returns a new
 * mutable map, so callers may add entries.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import java.util.HashMap;
import java.util.Map;

public class DataSourceResUtil {


    public static Map<String, Object> getErrorResult() {
        HashMap<String, Object> objectObjectHashMap = new HashMap<>(4);
        objectObjectHashMap.put("message", "fail");
        objectObjectHashMap.put("code", 500);
        return objectObjectHashMap;
    }
}
