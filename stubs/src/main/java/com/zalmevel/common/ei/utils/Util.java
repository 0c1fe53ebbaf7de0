/*
 * Stand-in for the platform export-import (ei) library: Util, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Value conversions of export-import.
 */
public final class Util {

    private Util() {
    }

    public static String null2String(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static String null2String(String s) {
        return s == null ? "" : s;
    }

    /** Whether the value is null, blank text, or an empty collection, map or array. */
    public static boolean isEmpty(Object o) {
        return com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(o);
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /** The value as a Long; null when it is empty or no number. */
    public static Long getLongValue(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        String s = null2String(o).trim();
        try {
            return s.isEmpty() ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long getLongValue(String s) {
        return getLongValue((Object) s);
    }

    /** The value as an int; -1 when it is empty or no number. */
    public static int getIntValue(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(null2String(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The rules of a cache column convert setting, one per ';'. */
    public static List<String> getCacheColumnConvertRuleList(String rule) {
        if (StringUtils.isBlank(rule)) {
            return new ArrayList<>();
        }
        return Arrays.stream(rule.split(";")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
    }

    /** The table prefix ("schema.") of a setting, "" when there is none; a missing '.' is added. */
    public static String getSqlTablePrefix(String prefix) {
        if (StringUtils.isBlank(prefix)) {
            return "";
        }
        String p = prefix.trim();
        return p.endsWith(".") ? p : p + ".";
    }

    /** The column names of a not-primary-generated column setting ("col" or "col:rule", comma separated). */
    public static Set<String> parseNotPriGenColumnField(String setting) {
        Set<String> result = new LinkedHashSet<>();
        if (StringUtils.isBlank(setting)) {
            return result;
        }
        for (String item : setting.split(",")) {
            String column = item.split(":")[0].trim();
            if (!column.isEmpty()) {
                result.add(column);
            }
        }
        return result;
    }

    /** The map with keys and values swapped. */
    public static Map<Object, Object> reverseKeyValue(Map<?, ?> map) {
        Map<Object, Object> result = new HashMap<>();
        if (map != null) {
            map.forEach((k, v) -> result.put(v, k));
        }
        return result;
    }

    public static String null2String(Object obj, String def) {
        String s = null2String(obj);
        return s.isEmpty() ? def : s;
    }
}
