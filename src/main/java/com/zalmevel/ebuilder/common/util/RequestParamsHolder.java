package com.zalmevel.ebuilder.common.util;

import java.util.Map;

/**
 * Carries the request parameters of a request to the worker threads that serve it.
 */
public class RequestParamsHolder {

    /**
     * The map is inherited: a thread created by one that holds params starts with the same map
     * object, not a copy. A pooled thread keeps what it had when it was made.
     */
    private static final ThreadLocal<Map<String, String>> PARAMS = new InheritableThreadLocal<>();

    private RequestParamsHolder() {
    }

    public static Map<String, String> getRequestParams() {
        return PARAMS.get();
    }

    public static void setRequestParams(Map<String, String> params) {
        PARAMS.set(params);
    }

    public static void clearRequestParams() {
        PARAMS.remove();
    }
}
