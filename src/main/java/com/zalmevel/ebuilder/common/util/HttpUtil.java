package com.zalmevel.ebuilder.common.util;

import javax.servlet.http.HttpServletRequest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Request parameter and trace id helpers.
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /** The request parameters (first value each); an empty map without a request. */
    public static Map<String, String> getParams(HttpServletRequest request) {
        Map<String, String> params = new HashMap<>();
        if (request == null) {
            return params;
        }
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // getParameter gives only the first value of a repeated parameter; later values are
            // not kept.
            params.put(name, request.getParameter(name));
        }
        return params;
    }

    /** The trace id of the request (header traceId / X-Trace-Id), else a new one. */
    public static String getTraceId() {
        HttpServletRequest request = RequestHolder.getRequest();
        if (request != null) {
            // The headers are tried in this order, and the first non-empty one wins.
            for (String h : new String[]{"traceId", "X-Trace-Id", "X-B3-TraceId"}) {
                String v = request.getHeader(h);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
        }
        // Without a request or header, a fresh 32-char hex id (a UUID without dashes) is made, so
        // each such call gives a different id.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
