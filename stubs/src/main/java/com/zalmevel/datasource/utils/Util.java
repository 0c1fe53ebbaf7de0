// Stand-in for the data-source server's utility class com.zalmevel.datasource.utils.Util (not in this
// repository): null-safe conversions and small collection helpers, as the data-source part calls them.
package com.zalmevel.datasource.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {

    public static String null2String(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static String null2String(Object obj, String def) {
        String s = null2String(obj);
        return s.isEmpty() ? def : s;
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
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

    /** Parses the value as a long; -1 when it is empty or not a number. */
    public static long getLongValue(Object value) {
        return getLongValue(value, -1L);
    }

    public static long getLongValue(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = null2String(value).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int countChars(String str, char c) {
        if (str == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    public static boolean containIgnoreCase(Collection<String> values, String value) {
        if (values == null || value == null) {
            return false;
        }
        for (String v : values) {
            if (value.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    public static Object getIgnoreCase(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Copies the rows and the row maps (values are shared). */
    public static List<Map<String, Object>> deepCopy(List<Map<String, Object>> list) {
        if (list == null) {
            return null;
        }
        List<Map<String, Object>> copy = new ArrayList<>(list.size());
        for (Map<String, Object> row : list) {
            copy.add(row == null ? null : new HashMap<>(row));
        }
        return copy;
    }

    /** Deep copy through JSON into an object of the target's class. */
    public static Object deepCopyObject(Object source, Object target) {
        if (source == null) {
            return target;
        }
        Class<?> clazz = target != null ? target.getClass() : source.getClass();
        return JSON.parseObject(JSON.toJSONString(source), clazz);
    }

    /** Deep copy of the object (a serialized copy of the same class). */
    public static Object deepCopyObjectWithKryo(Object source) {
        return source == null ? null : JSON.parseObject(JSON.toJSONString(source), source.getClass());
    }

    /** A list, an array or a JSON array text (or a comma list) as a list of the given type. */
    public static <T> List<T> objToList(Object obj, Class<T> clazz) {
        if (isEmpty(obj)) {
            return Collections.emptyList();
        }
        if (obj instanceof Collection || obj.getClass().isArray()) {
            return JSONArray.parseArray(JSON.toJSONString(obj), clazz);
        }
        String s = null2String(obj).trim();
        if (s.startsWith("[")) {
            return JSONArray.parseArray(s, clazz);
        }
        List<T> list = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(com.alibaba.fastjson.util.TypeUtils.castToJavaBean(part.trim(), clazz));
            }
        }
        return list;
    }

    public static String ClobToString(Object obj) throws Exception {
        if (obj == null) {
            return "";
        }
        if (!(obj instanceof Clob)) {
            return String.valueOf(obj);
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = ((Clob) obj).getCharacterStream()) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

}
