// Stand-in for ElogUtils of the platform operation-log library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.util;

import com.zalmevel.common.elog.dto.LoggerContext;

/** The operation-log context of the current thread. */
public class ElogUtils {
    private static final ThreadLocal<LoggerContext> CONTEXT = ThreadLocal.withInitial(LoggerContext::new);

    @SuppressWarnings("unchecked")
    public static <T extends LoggerContext> T currentElogContext() {
        return (T) CONTEXT.get();
    }

    /** Binds the given context to this thread (RPC calls carry it over). */
    public static void initRpcInfo(LoggerContext loggerContext) {
        if (loggerContext != null) {
            CONTEXT.set(loggerContext);
        }
    }
}
