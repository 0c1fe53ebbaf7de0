// Stand-in for the platform's framework utilities: JSON text of an object.
package com.zalmevel.framework.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    private JsonUtil() {
    }

    public static String toJsonString(Object value, SerializerFeature... features) {
        return JSON.toJSONString(value, features);
    }

    /** JSON text as is; any other object as its JSON text. */
    private static String text(Object value) {
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    private static boolean empty(Object value) {
        return value == null || (value instanceof String && ((String) value).trim().isEmpty());
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return empty(json) ? null : JSON.parseObject(json, type);
    }

    public static <T> T parseBean(String json, Class<T> type) {
        return parseObject(json, type);
    }

    /** The elements of a JSON array (text, or a list of objects) as objects of the type; empty for nothing. */
    public static <T> List<T> parseList(Object value, Class<T> type) {
        return empty(value) ? new ArrayList<>() : JSON.parseArray(text(value), type);
    }

    /** A JSON object (text, or an object) as a map of values of the type; empty for nothing. */
    public static <V> Map<String, V> parseMap(Object value, Class<V> valueType) {
        Map<String, V> result = new LinkedHashMap<>();
        if (empty(value)) {
            return result;
        }
        JSONObject object = JSON.parseObject(text(value));
        if (object != null) {
            object.keySet().forEach(k -> result.put(k, object.getObject(k, valueType)));
        }
        return result;
    }
}
