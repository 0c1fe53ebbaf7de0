package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.form.base.contants.SystemCommonConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the search conditions out of list request parameters.
 */
public class SearchParamUtil {

    private SearchParamUtil() {
    }

    /** The advanced search conditions: params.commonSearchFields when given, else the params themselves. */
    public static Map<String, Object> getCommonSearchFields(Map<String, Object> params) {
        return nested(params, "commonSearchFields");
    }

    /** The quick search conditions: params.quickSearchFields when given, else the params themselves. */
    public static Map<String, Object> getQuickSearchFields(Map<String, Object> params) {
        return nested(params, "quickSearchFields");
    }

    /** The params with the entries of their searchParams object (a map or JSON text) added at the top level. */
    public static Map<String, Object> getSearchParams(Map<String, Object> params) {
        // Works on a copy, so the caller's map is never changed; null params give an empty map.
        Map<String, Object> result = params == null ? new HashMap<>() : new HashMap<>(params);
        Map<String, Object> searchMap = toMap(result.get(SystemCommonConstants.SEARCH_PARAMS));
        if (searchMap != null) {
            // Entries from searchParams overwrite top-level keys of the same name. The
            // searchParams entry itself stays in the result.
            result.putAll(searchMap);
        }
        return result;
    }

    private static Map<String, Object> nested(Map<String, Object> params, String key) {
        if (params == null) {
            return new HashMap<>();
        }
        Map<String, Object> map = toMap(params.get(key));
        // When the key is absent or holds no object, the caller's own map is returned, not a copy.
        return map != null ? map : params;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        // Only text starting with "{" is parsed as JSON; any other value gives null. Malformed
        // JSON makes fastjson throw.
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return JSON.parseObject((String) value);
        }
        return null;
    }
}
