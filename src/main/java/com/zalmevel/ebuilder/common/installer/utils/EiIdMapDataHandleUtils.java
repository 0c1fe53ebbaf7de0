package com.zalmevel.ebuilder.common.installer.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tables made at import time (dynamic tables, e.g. a form's data table named after its id) get their new names into
 * the id map of the task, under {@link #DYNAMIC_TABLE_KEY}, so that references to them are replaced like ids.
 */
public class EiIdMapDataHandleUtils {

    public static final String DYNAMIC_TABLE_KEY = "dynamic_table";

    private EiIdMapDataHandleUtils() {
    }

    /** old table name -> new table name, all of them. */
    public static void genDynamicTableIdMapping(Map<?, ?> dynamicTableMap, Map<String, Map<Object, Object>> idMap) {
        // Null or empty input leaves the id map without a dynamic_table entry.
        if (dynamicTableMap == null || dynamicTableMap.isEmpty() || idMap == null) {
            return;
        }
        // Existing mappings of the same old name are overwritten by the new ones.
        idMap.computeIfAbsent(DYNAMIC_TABLE_KEY, k -> new HashMap<>()).putAll(dynamicTableMap);
    }

    /** For an update import: tables already mapped (by an earlier import) keep their mapping. */
    public static void genDynamicTableIdMappingByUpdate(Map<?, ?> dynamicTableMap, Map<String, Map<Object, Object>> idMap) {
        if (dynamicTableMap == null || dynamicTableMap.isEmpty() || idMap == null) {
            return;
        }
        Map<Object, Object> mapping = idMap.computeIfAbsent(DYNAMIC_TABLE_KEY, k -> new HashMap<>());
        // With existing a -> b and incoming a -> c, a -> b stays; only new names are added.
        dynamicTableMap.forEach(mapping::putIfAbsent);
    }
}
