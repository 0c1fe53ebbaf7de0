// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers: string keys, case-insensitive lookup. */
public class DsMapUtils {

    /** The same entries with every key as text. */
    public static Map<String, Object> conversionMap(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k == null ? null : String.valueOf(k), v));
        return result;
    }

    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static Object getValueByIgnoreCaseKey(Map<?, ?> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getKey() != null && key.equalsIgnoreCase(String.valueOf(e.getKey()))) {
                return e.getValue();
            }
        }
        return null;
    }

    public static Object getValueByIgnoreCaseKeyMap(Map<String, Object> map, String key) {
        return getValueByIgnoreCaseKey(map, key);
    }
}
