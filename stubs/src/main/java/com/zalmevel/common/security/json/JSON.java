// Stand-in for the platform's security library: JSON text of an object for logs.
package com.zalmevel.common.security.json;

public class JSON {

    private JSON() {
    }

    public static String parseObjectToString(Object value) {
        return com.alibaba.fastjson.JSON.toJSONString(value);
    }
}
