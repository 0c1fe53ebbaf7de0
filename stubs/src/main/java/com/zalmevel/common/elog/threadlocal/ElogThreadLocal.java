// Stand-in for the platform's operation-log (elog) library: the JSON body of the current request, kept for logs.
package com.zalmevel.common.elog.threadlocal;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.dto.LoggerContext;

import java.util.ArrayList;
import java.util.List;

public class ElogThreadLocal {

    private static final ThreadLocal<JSONObject> REQUEST_BODY = new ThreadLocal<>();

    /** The log records gathered while the current request runs. */
    private static final ThreadLocal<List<LoggerContext>> LOGGER_CONTEXTS = ThreadLocal.withInitial(ArrayList::new);

    private ElogThreadLocal() {
    }

    public static JSONObject getRequestBody() {
        return REQUEST_BODY.get();
    }

    public static void addLoggerContext(LoggerContext loggerContext) {
        LOGGER_CONTEXTS.get().add(loggerContext);
    }

    public static List<LoggerContext> getLoggerContexts() {
        return LOGGER_CONTEXTS.get();
    }

    public static void clearLoggerContexts() {
        LOGGER_CONTEXTS.remove();
    }

    public static void setRequestBody(JSONObject body) {
        if (body == null) {
            REQUEST_BODY.remove();
        } else {
            REQUEST_BODY.set(body);
        }
    }
}
