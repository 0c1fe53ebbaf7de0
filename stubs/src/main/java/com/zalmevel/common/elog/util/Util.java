// Stand-in for the platform's operation-log (elog) library: value conversions of its Util.
package com.zalmevel.common.elog.util;

import java.util.Collection;
import java.util.Map;

public class Util {

    private Util() {
    }

    public static String null2String(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String null2String(Object value, String defaultValue) {
        String s = null2String(value);
        return s.isEmpty() ? defaultValue : s;
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static int getIntValue(Object value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(Object value, int defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLongValue(Object value) {
        return getLongValue(value, -1L);
    }

    public static long getLongValue(Object value, long defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDoubleValue(Object value) {
        return getDoubleValue(value, -1d);
    }

    public static double getDoubleValue(Object value, double defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
