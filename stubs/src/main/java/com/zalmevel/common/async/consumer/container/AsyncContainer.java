// Stand-in for the platform's message-queue library: the queues declared at start (their listeners are kept by
// AsyncListenerRegistrar, one per application context).
package com.zalmevel.common.async.consumer.container;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncContainer {

    private static final Set<String> DYNAMIC_QUEUES = ConcurrentHashMap.newKeySet();

    private AsyncContainer() {
    }

    /** Declares a queue whose name is only known at start. */
    public static void setAsyncDynamicQueue(String queue) {
        DYNAMIC_QUEUES.add(queue);
    }

    public static boolean isDynamicQueue(String queue) {
        return DYNAMIC_QUEUES.contains(queue);
    }
}
