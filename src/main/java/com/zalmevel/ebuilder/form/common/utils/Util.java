package com.zalmevel.ebuilder.form.common.utils;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

/**
 * Null-safe value conversions used by the form code.
 */
public final class Util {

    private Util() {
    }

    /**
     * Never returns null: a null value gives "", and anything else gives its String.valueOf text,
     * so 1.0 gives "1.0", not "1".
     */
    public static String null2String(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * def replaces only null or "". Whitespace such as "  " is returned as it is, unlike isEmpty,
     * which trims.
     */
    public static String null2String(Object value, String def) {
        String s = null2String(value);
        return s.isEmpty() ? def : s;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * Null, blank text, and empty collections, maps and arrays count as empty. Any other object is
     * never empty, so 0, false and an empty bean are not empty.
     */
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
        // Numbers and strings are compared by their text. So 1 equals "1", and Integer 1 equals
        // Long 1, but 1.0 does not equal 1 ("1.0" against "1"). Everything else uses
        // Objects.equals.
        if (a instanceof Number && b instanceof Number || a instanceof Number && b instanceof String || a instanceof String && b instanceof Number) {
            return null2String(a).equals(null2String(b));
        }
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static Long getLongValue(Object value) {
        // -1 comes back for null, blank or non-numeric input.
        return getLongValue(value, -1L);
    }

    public static Long getLongValue(Object value, int def) {
        return getLongValue(value, Long.valueOf(def));
    }

    /** The value as a Long, or def (which may be null) when it is empty or no number. */
    public static Long getLongValue(Object value, Long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // BigDecimal takes "12.9" and truncates it to 12, and reads "1e3" as 1000. Null
            // becomes "", which fails parsing and gives def. Numbers beyond the long range keep
            // only the low-order bits.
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
            // A Number is truncated, not rounded: 2.7 gives 2. A Long beyond the int range wraps.
            return ((Number) value).intValue();
        }
        try {
            return new BigDecimal(null2String(value).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Double getDoubleValue(Object value) {
        return getDoubleValue(value, -1D);
    }

    public static Double getDoubleValue(Object value, int def) {
        return getDoubleValue(value, Double.valueOf(def));
    }

    /** The value as a Double, or def (which may be null) when it is empty or no number. */
    public static Double getDoubleValue(Object value, Double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // parseDouble also accepts "NaN", "Infinity" and "1e3". Null becomes "", which fails
            // and gives def.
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
        // Only "true" and "y" (in any case) and "1" are true. Null, "yes", "2" and "on" are false.
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s);
    }

    /** The value as a boolean, or def when it is empty. */
    public static boolean getBooleanValue(Object value, boolean def) {
        // def applies only to empty values. Text that is set but unrecognised, such as "no", gives
        // false, not def.
        if (isEmpty(value)) {
            return def;
        }
        return getBooleanValue(value);
    }

    /** A map of the items' keys to their values; a later item with the same key wins. */
    public static <T, K, V> Map<K, V> toMap(Collection<T> items, Function<? super T, ? extends K> key,
                                           Function<? super T, ? extends V> value) {
        // Null items give an empty, writable map. A null key is allowed, since the map is a
        // HashMap.
        Map<K, V> map = new HashMap<>();
        if (items != null) {
            for (T item : items) {
                map.put(key.apply(item), value.apply(item));
            }
        }
        return map;
    }

    /**
     * The items grouped by the key the getter reads; keepOrder keeps the keys in the order they
     * first appear.
     */
    public static <T, K> Map<K, List<T>> toGroup(Collection<T> items, Function<? super T, ? extends K> key, boolean keepOrder) {
        Map<K, List<T>> map = keepOrder ? new LinkedHashMap<>() : new HashMap<>();
        if (items != null) {
            for (T item : items) {
                // Each group's list keeps the items in their input order, whatever keepOrder says.
                map.computeIfAbsent(key.apply(item), k -> new ArrayList<>()).add(item);
            }
        }
        return map;
    }

    /** The value the mapper computes from each item, in the items' order. */
    public static <T, R> List<R> mapList(Collection<T> items, Function<? super T, ? extends R> mapper) {
        List<R> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(mapper.apply(item));
            }
        }
        return list;
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmptyList(Collection<?> list) {
        return !isEmptyList(list);
    }

    /** The map, or a new empty one when the value is no map. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> null2Map(Object value) {
        // A map value is returned as the same instance, so writes reach the caller's map. The new
        // map for a non-map value is held by nobody else.
        return value instanceof Map ? (Map<K, V>) value : new HashMap<>();
    }

    /** Whether the id is a real record id: set and greater than 0. */
    public static boolean validId(Long id) {
        return id != null && id > 0;
    }

    /** Whether the value equals the number (a null value equals nothing). */
    public static boolean compare(Integer value, int expected) {
        // The null check comes first, so a null Integer is never unboxed.
        return value != null && value == expected;
    }

    /** Runs the action when the condition holds. */
    public static void executeIf(boolean condition, Runnable action) {
        if (condition) {
            action.run();
        }
    }

    /** A random 32-character hex id. */
    public static String getUUID() {
        // 36 UUID characters minus 4 dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The value as JSON text ("" for null). */
    public static String toJSONString(Object value) {
        return value == null ? "" : JSON.toJSONString(value);
    }

    /** The data of a successful result, false when the call failed or gave nothing. */
    public static Boolean checkWeaResult(WeaResult<Boolean> result) {
        // A null result, a non-success code or null data all give false, so the method never
        // returns null.
        if (result == null || result.getCode() != WeaResultCodeEnum.SUCCESS.getCode() || result.getData() == null) {
            return false;
        }
        return result.getData();
    }

    /**
     * A comma separated list of values as a SQL list of quoted strings: a,b -> 'a','b' (quotes in
     * a value are doubled).
     */
    public static String converString(String values) {
        if (isEmpty(values)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty parts, so "a,b," gives 'a','b'. Inner empty parts stay, so
        // "a,,b" gives 'a','','b'. " x ,y'z" gives 'x','y''z'.
        for (String value : values.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(value.trim().replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
