/*
 * Converts loosely typed values to strings and numbers without throwing, falling back to a default
 * for null, blank or unparsable input. The number readers try an exact parse first and then
 * BigDecimal, and their one-argument forms use -1 as the default. Other helpers split text and
 * lists, collect regex matches, build random ids and copy maps into case-insensitive ones.
 */
package com.zalmevel.ebuilder.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Null-safe conversions and small helpers used all over the e-builder code.
 */
public class Util {

    protected Util() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Text counts as empty when it holds only whitespace, so " " is empty; numbers and other
        // plain objects are never empty.
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /** The value, or the default where the value is empty. */
    public static <T> T emptyOr(T value, T def) {
        return isEmpty(value) ? def : value;
    }

    /** The value, or the default where the value is null. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Object value, Object def) {
        return (T) (value == null ? def : value);
    }

    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Falls back to comparing text forms, so the Long 1 and the String "1" are equal.
        return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
    }

    public static boolean equalsIgnoreCase(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
    }

    public static String null2String(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static String null2String(Object obj, String def) {
        String s = null2String(obj);
        return s.isEmpty() ? def : s;
    }

    /** Like null2String with a default, for blank values too. */
    public static String null2s(Object obj, String def) {
        // Unlike null2String, the result is trimmed, so " x " gives "x".
        String s = null2String(obj).trim();
        return s.isEmpty() ? def : s;
    }

    public static int getIntValue(Object v) {
        return getIntValue(v, -1);
    }

    public static int getIntValue(Object v, int def) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = null2String(v).trim();
        if (s.isEmpty()) {
            return def;
        }
        // Text like "12.7" fails parseInt and is read by BigDecimal, whose intValue drops the
        // fraction and gives 12; text that is no number gives the default.
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return new java.math.BigDecimal(s).intValue();
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static Integer getIntValue(Object v, Integer def) {
        if (isEmpty(v)) {
            return def;
        }
        // With a null default, text that is no number gives null rather than a fallback number.
        return def == null ? (Integer) parseLongOrNull(v, true) : Integer.valueOf(getIntValue(v, def.intValue()));
    }

    /** The value as a number, -1 when it is empty or no number; never null. */
    public static Long getLongValue(Object v) {
        return getLongValue(v, -1L);
    }

    public static long getLongValue(Object v, long def) {
        Long l = (Long) parseLongOrNull(v, false);
        return l == null ? def : l;
    }

    public static Long getLongValue(Object v, Long def) {
        Long l = (Long) parseLongOrNull(v, false);
        return l == null ? def : l;
    }

    /**
     * Shared by the long readers and the Integer reader. Numbers are narrowed with longValue; text
     * tries Long.parseLong and then BigDecimal ("3.9" gives 3). Blank or no-number text gives
     * null, and asInt narrows the result with intValue.
     */
    private static Object parseLongOrNull(Object v, boolean asInt) {
        Long l = null;
        if (v instanceof Number) {
            l = ((Number) v).longValue();
        } else {
            String s = null2String(v).trim();
            if (!s.isEmpty()) {
                try {
                    l = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    try {
                        l = new java.math.BigDecimal(s).longValue();
                    } catch (NumberFormatException e2) {
                        l = null;
                    }
                }
            }
        }
        if (asInt) {
            return l == null ? null : Integer.valueOf(l.intValue());
        }
        return l;
    }

    public static double getDoubleValue(Object v) {
        return getDoubleValue(v, -1d);
    }

    public static double getDoubleValue(Object v, double def) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        String s = null2String(v).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            // Double.parseDouble also accepts forms like "1e3" (1000.0); other text gives the
            // default.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random id that starts with a letter (usable as a component id / css class). */
    public static String getUUIDStartsWithLetter() {
        String uuid = getUUID();
        char first = uuid.charAt(0);
        if (Character.isDigit(first)) {
            // A leading digit d becomes the letter d places after 'a', so '3' becomes 'd'; hex
            // letters are kept, so the id starts with a letter from a to j.
            uuid = (char) ('a' + (first - '0')) + uuid.substring(1);
        }
        return uuid;
    }

    public static List<String> splitString2List(String str, String separator) {
        if (isEmpty(str)) {
            return new ArrayList<>();
        }
        // The separator is quoted, so it matches literally rather than as a regex. Pieces are
        // trimmed and empty ones dropped: "a, b,,c" with "," gives [a, b, c].
        return Arrays.stream(str.split(Pattern.quote(separator))).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** Every match of the regex in the text: group {@code group}; at most {@code limit} (-1: all). */
    public static List<String> matchAll(String text, String regex, int group, int limit) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        // find() runs before the limit test, so the limit caps the size of the returned list.
        while (m.find() && (limit < 0 || result.size() < limit)) {
            result.add(m.group(group));
        }
        return result;
    }

    /** Splits the list into consecutive pieces of at most {@code length} elements. */
    public static <T> List<List<T>> subListByLength(List<T> list, int length) {
        List<List<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        // A length below 1 is used as 1. Each piece is copied, so 5 elements with length 2 give
        // lists of 2, 2 and 1 elements that do not depend on the source list.
        int size = Math.max(length, 1);
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return result;
    }

    public static <V> Map<String, V> getCaseInsensitiveMap(Map<String, V> map) {
        // Keys that differ only in case fall into one entry; the key put last, in the source map's
        // iteration order, wins.
        Map<String, V> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    public static <V> List<Map<String, V>> getCaseInsensitiveMapList(List<Map<String, V>> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        return list.stream().map(Util::getCaseInsensitiveMap).collect(Collectors.toList());
    }

    /** An int read as itself (keeps getIntValue(int, int) from matching two overloads). */
    public static int getIntValue(int v, int def) {
        // The default is not used, since an int always has a value.
        return v;
    }

    /** A map or, when it is null, the default map. */
    public static <K, V> Map<K, V> getValue(Map<K, V> value, Map<K, V> def) {
        return value == null ? def : value;
    }
}
