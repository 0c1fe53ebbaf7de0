/*
 * Picks the client address from proxy headers in a fixed priority order, falling back to the
 * socket's remote address.
 */
package com.zalmevel.ebuilder.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The client address of a request, behind proxies too.
 */
public class IpUtil {

    private IpUtil() {
    }

    public static String getRealIp(HttpServletRequest request) {
        if (request == null) {
            return "";
        }
        for (String h : new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            String v = request.getHeader(h);
            if (v != null && !v.isEmpty() && !"unknown".equalsIgnoreCase(v)) {
                // A forwarded chain such as "client, proxy1" yields its first entry, "client".
                return v.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
