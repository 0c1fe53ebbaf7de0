package com.zalmevel.ebuilder.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * commons-collections MapUtils (getString, getBoolean, getInteger, getLong, getMap, getObject, isEmpty, ...)
 * plus the typed getters the e-builder config maps need.
 */
public class MapUtils extends org.apache.commons.collections.MapUtils {

    /** The value at key as a map; a JSON string is parsed; absent or not a map gives an empty map. */
    public static <K, V> Map<K, V> getMapObject(Map<?, ?> map, Object key) {
        return getMapObject(map, key, new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getMapObject(Map<?, ?> map, Object key, Map<K, V> def) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Map) {
            // An existing map is returned itself, not copied, so changes reach the source map.
            return (Map<K, V>) value;
        }
        // Only text starting with '{' is parsed; other strings and values give def.
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return JSONUtil.parse(value, LinkedHashMap.class);
        }
        return def;
    }

    /** The value at key as a list of maps; a JSON string is parsed; otherwise an empty list. */
    public static <K, V> List<Map<K, V>> getListMapObject(Map<?, ?> map, Object key) {
        return getListMapObject(map, key, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static <K, V> List<Map<K, V>> getListMapObject(Map<?, ?> map, Object key, List<Map<K, V>> def) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            // A list is returned as it is, without checking that its items are maps.
            return (List<Map<K, V>>) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            // Only text starting with '[' is parsed.
            return (List<Map<K, V>>) (List<?>) JSONUtil.parseToList(value, Map.class);
        }
        return def;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<?, ?> map, Object key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            return (List<T>) value;
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getJavaBean(Map<?, ?> map, Object key) {
        return map == null ? null : (T) map.get(key);
    }

    /** A mutable map of the given key/value pairs, in order. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keyValues) {
        Map<K, V> map = new LinkedHashMap<>();
        // Pairs are read two at a time, and an odd last key without a value is dropped. A repeated
        // key overwrites the value but keeps its first position.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }

    public static Map<String, String> toStringMap(Map<?, ?> map) {
        if (map == null) {
            // A null map gives an immutable empty map; any other input gives a new mutable map.
            return Collections.emptyMap();
        }
        Map<String, String> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k == null ? null : String.valueOf(k), v == null ? null : String.valueOf(v)));
        return result;
    }

    public static Map<String, String> objectToStringMap(Map<?, ?> map) {
        return toStringMap(map);
    }
}
