/*
 * Finds a request's client address: the first proxy header that is set and not "unknown", else the
 * address of the connection itself.
 */
package com.zalmevel.ebuilder.form.base.utils.network;

import javax.servlet.http.HttpServletRequest;

/**
 * Client address of a request, behind proxies too.
 */
public class EbuilderNetWorkUtil {

    private EbuilderNetWorkUtil() {
    }

    public static String getRemoteAddr(HttpServletRequest request) {
        // Headers are tried in this order, and the first usable one wins even when a later one is
        // also set.
        for (String header : new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            String value = request.getHeader(header);
            if (value != null && !value.isEmpty() && !"unknown".equalsIgnoreCase(value)) {
                // Proxies may list several hops: a header value "a, b" yields "a".
                return value.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
