/*
 * Reads the HTTP request bound to the current thread through Spring's RequestContextHolder.
 * getRequest gives null where no request attributes are bound, such as on threads that do not
 * carry the request context.
 */
package com.zalmevel.ebuilder.common.util;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request of the current thread (null outside a request).
 */
public class RequestHolder {

    private RequestHolder() {
    }

    public static ServletRequestAttributes getAttributes() {
        return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    }

    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attributes = getAttributes();
        return attributes == null ? null : attributes.getRequest();
    }
}
