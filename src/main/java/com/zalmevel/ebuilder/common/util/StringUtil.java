package com.zalmevel.ebuilder.common.util;

/**
 * String checks used by the query and condition code.
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(Object str) {
        // Any object is read through String.valueOf, so an empty list ("[]") is not empty.
        return str == null || String.valueOf(str).trim().isEmpty();
    }

    public static boolean isNotEmpty(Object str) {
        return !isEmpty(str);
    }

    /** True where any of the values is null, blank or "null". */
    public static boolean isNull(Object... values) {
        // This case is reached only with an explicit null array. Calling with no arguments skips
        // the loop and returns false.
        if (values == null) {
            return true;
        }
        for (Object v : values) {
            if (v == null) {
                return true;
            }
            String s = String.valueOf(v).trim();
            // "null" in any case, with surrounding spaces, counts as null, for example " NULL ".
            if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotNull(Object... values) {
        return !isNull(values);
    }

    /** The value as a trimmed string; null gives "". */
    public static String vString(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    public static String vString(Object value, String def) {
        String s = vString(value);
        return s.isEmpty() ? def : s;
    }
}
