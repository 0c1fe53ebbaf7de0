// Stand-in for the platform's security library: JSON text of an object for logs.
package com.zalmevel.common.security.json;

public class JSON {

    private JSON() {
    }

    public static String parseObjectToString(Object value) {
        return com.alibaba.fastjson.JSON.toJSONString(value);
    }

    /** The object of the type that the JSON text describes; null for empty text. */
    public static <T> T parseJsonStringToObject(String text, Class<T> type) {
        return text == null || text.trim().isEmpty() ? null : com.alibaba.fastjson.JSON.parseObject(text, type);
    }
}
