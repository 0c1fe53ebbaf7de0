// Stand-in for the platform's message-queue library: the queues and their listeners of this process.
package com.zalmevel.common.async.consumer.container;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncContainer {

    private static final Set<String> DYNAMIC_QUEUES = ConcurrentHashMap.newKeySet();
    private static final Map<String, Object[]> LISTENERS = new ConcurrentHashMap<>();

    private AsyncContainer() {
    }

    /** Declares a queue whose name is only known at start. */
    public static void setAsyncDynamicQueue(String queue) {
        DYNAMIC_QUEUES.add(queue);
    }

    public static boolean isDynamicQueue(String queue) {
        return DYNAMIC_QUEUES.contains(queue);
    }

    public static void addListener(String queue, Object bean, Method method) {
        LISTENERS.put(queue, new Object[]{bean, method});
    }

    /** {bean, method} of the queue's listener, or null. */
    public static Object[] getListener(String queue) {
        return LISTENERS.get(queue);
    }
}
