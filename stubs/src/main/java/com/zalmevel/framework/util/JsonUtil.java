// Stand-in for the platform's framework utilities: JSON text of an object.
package com.zalmevel.framework.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {

    private JsonUtil() {
    }

    public static String toJsonString(Object value, SerializerFeature... features) {
        return JSON.toJSONString(value, features);
    }
}
