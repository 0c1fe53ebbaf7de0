// Stand-in for the platform's sharding build (its own addition to sharding-jdbc): the data source name that the
// current thread's statements are pinned to.
package org.apache.shardingsphere.shardingjdbc.jdbc.core.statement;

public final class AppointDSThreadLocalTool {

    private static final ThreadLocal<String> STRING_THREAD_LOCAL = new ThreadLocal<>();

    private AppointDSThreadLocalTool() {
    }

    public static ThreadLocal<String> getStringThreadLocal() {
        return STRING_THREAD_LOCAL;
    }
}
