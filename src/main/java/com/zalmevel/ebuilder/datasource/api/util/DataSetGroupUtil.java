package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pre-computed data groups of a data set: the grouping passed with a query, and the fields the
 * groups add to the data set.
 */
public final class DataSetGroupUtil {

    private DataSetGroupUtil() {
    }

    /**
     * Puts the data group configuration of the data set into the query parameters.
     */
    public static void getQueryInfo(JSONObject params, List<Map> dataGroupConfig) {
        // Replaces any dataGroupConfig already in params. The list is put by reference, not
        // copied.
        params.put("dataGroupConfig", dataGroupConfig);
    }

    /**
     * The fields described by the group parameters, each with id, name and type.
     */
    public static List<Map<String, Object>> getHandleFiedls(List<Map<String, Object>> params) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> p : params) {
            // Keeps all of the parameter's keys, and an explicit id, name or type wins. Example:
            // {"fieldId":"f1"} gives id "f1", name null and type "String".
            Map<String, Object> field = new LinkedHashMap<>(p);
            field.putIfAbsent("id", p.get("fieldId"));
            field.putIfAbsent("name", p.get("fieldName"));
            field.putIfAbsent("type", p.getOrDefault("fieldType", "String"));
            fields.add(field);
        }
        return fields;
    }

    /**
     * Whether a group parameter refers to a field of the data set's own table.
     */
    public static boolean isLocalTableField(List<Map<String, Object>> params) {
        for (Map<String, Object> p : params) {
            // One parameter flagged true (Boolean or the string "true" in any case) is enough. Any
            // other value counts as false.
            if (Boolean.parseBoolean(String.valueOf(p.get("localField")))) {
                return true;
            }
        }
        return false;
    }
}
