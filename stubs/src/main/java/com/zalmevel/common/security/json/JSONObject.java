// Stand-in for JSONObject of the platform security library (common.security: a checked JSON object) (not in this repository); members as the parts use them.
package com.zalmevel.common.security.json;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** A JSON object built from a JSON text or from a bean's properties. */
public class JSONObject extends com.alibaba.fastjson.JSONObject {
    public JSONObject() {
        super();
    }

    public JSONObject(String json) {
        super();
        if (json != null && !json.trim().isEmpty()) {
            putAll(JSON.parseObject(json));
        }
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    public static JSONObject fromObject(Object bean) {
        JSONObject o = new JSONObject();
        if (bean != null) {
            Object json = JSON.toJSON(bean);
            if (json instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                    o.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        }
        return o;
    }
}
