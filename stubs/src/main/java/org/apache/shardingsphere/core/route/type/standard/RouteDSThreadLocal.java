// Stand-in for the platform's build of the sharding library: the hint, per thread, which data sources the next
// statement is routed to ("allDS" for all of them). This program has one data source, so every statement goes there.
package org.apache.shardingsphere.core.route.type.standard;

public class RouteDSThreadLocal {

    private static final ThreadLocal<String> ROUTE = new ThreadLocal<>();

    public static ThreadLocal<String> getRouteThreadLocal() {
        return ROUTE;
    }
}
