// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

/** JSON helpers over fastjson. */
public class DsJSONUtil {

    public static String stringify(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static Map<String, Object> convertBeanToMap(Object bean) {
        if (bean == null) {
            return null;
        }
        return JSON.parseObject(stringify(bean), JSONObject.class);
    }

    public static <T> T parse(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> List<T> parseToList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
