package com.zalmevel.ebuilder.form.common.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Null-safe value conversions used by the form code.
 */
public final class Util {

    private Util() {
    }

    public static String null2String(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String null2String(Object value, String def) {
        String s = null2String(value);
        return s.isEmpty() ? def : s;
    }

    public static boolean isNull(Object value) {
        return value == null;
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
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static <T> T emptyOr(T value, T def) {
        return isEmpty(value) ? def : value;
    }

    /**
     * The value the getter reads from the object, or def when the object or that value is empty.
     */
    public static <O, T> T emptyOr(O obj, Function<O, T> getter, T def) {
        if (isEmpty(obj)) {
            return def;
        }
        return emptyOr(getter.apply(obj), def);
    }

    public static boolean equals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number || a instanceof Number && b instanceof String || a instanceof String && b instanceof Number) {
            return null2String(a).equals(null2String(b));
        }
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static long getLongValue(Object value) {
        return getLongValue(value, -1L);
    }

    public static long getLongValue(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return new BigDecimal(null2String(value).trim()).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getIntValue(Object value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return new BigDecimal(null2String(value).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getDoubleValue(Object value) {
        return getDoubleValue(value, -1D);
    }

    public static double getDoubleValue(Object value, double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(null2String(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBooleanValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = null2String(value).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s);
    }

    /** A map of the items' keys to their values; a later item with the same key wins. */
    public static <T, K, V> Map<K, V> toMap(Collection<T> items, Function<T, K> key, Function<T, V> value) {
        Map<K, V> map = new HashMap<>();
        if (items != null) {
            for (T item : items) {
                map.put(key.apply(item), value.apply(item));
            }
        }
        return map;
    }
}
