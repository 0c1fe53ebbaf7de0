package com.zalmevel.ebuilder.form.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.Collection;

/**
 * String helpers used by the form code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Whether the value is null or its text is empty (a number or a list is taken as its text). */
    public static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** Whether the value is null or its text holds only blanks. */
    public static boolean isBlank(Object value) {
        return value == null || String.valueOf(value).trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence value) {
        return value != null && value.toString().trim().length() > 0;
    }

    /** The value as JSON text ("" for null). */
    public static String toJSONString(Object value) {
        return value == null ? "" : JSON.toJSONString(value);
    }

    /** The text with the given characters taken off both ends. */
    public static String strip(String value, String chars) {
        if (value == null) {
            return null;
        }
        int start = 0;
        int end = value.length();
        while (start < end && chars.indexOf(value.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && chars.indexOf(value.charAt(end - 1)) >= 0) {
            end--;
        }
        return value.substring(start, end);
    }

    /** The items (nulls left out) joined by the separator. */
    public static String strip(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /** The text with the given characters taken off its end. */
    public static String trimEnd(String value, String chars) {
        if (value == null) {
            return null;
        }
        int end = value.length();
        while (end > 0 && chars.indexOf(value.charAt(end - 1)) >= 0) {
            end--;
        }
        return value.substring(0, end);
    }
}
