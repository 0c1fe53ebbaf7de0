// Stand-in for the platform's operation-log (elog) library: the JSON body of the current request, kept for logs.
package com.zalmevel.common.elog.threadlocal;

import com.alibaba.fastjson.JSONObject;

public class ElogThreadLocal {

    private static final ThreadLocal<JSONObject> REQUEST_BODY = new ThreadLocal<>();

    private ElogThreadLocal() {
    }

    public static JSONObject getRequestBody() {
        return REQUEST_BODY.get();
    }

    public static void setRequestBody(JSONObject body) {
        if (body == null) {
            REQUEST_BODY.remove();
        } else {
            REQUEST_BODY.set(body);
        }
    }
}
