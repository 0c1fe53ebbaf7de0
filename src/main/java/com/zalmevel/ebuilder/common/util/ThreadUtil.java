/*
 * Runs background tasks either on one shared cached pool or on named pools kept in a map, each
 * built the first time its name is used. All threads are daemon threads named after their pool
 * with a running number, so they never keep the JVM alive.
 */
package com.zalmevel.ebuilder.common.util;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named thread pools for background work.
 */
public class ThreadUtil {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(named("ebuilder-common"));
    private static final Map<String, ThreadPoolExecutor> POOLS = new ConcurrentHashMap<>();

    private ThreadUtil() {
    }

    private static java.util.concurrent.ThreadFactory named(String name) {
        AtomicInteger n = new AtomicInteger();
        // The counter belongs to this factory, so each pool numbers its own threads from 1, e.g.
        // ebuilder-common-1.
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    public static void execute(Runnable task) {
        DEFAULT.execute(task);
    }

    /**
     * Runs the task in the pool of that name, made on first use with the given sizes; runMode "SYNQUEUE"
     * (any value whose text names it) hands tasks over directly, otherwise a queue of queueSize (0: unbounded).
     */
    public static void execute(Runnable task, String poolName, int coreSize, int maxSize, long keepAliveSeconds,
                               int queueSize, Object runMode, RejectedExecutionHandler handler) {
        // Only the first call for a name builds the pool; the sizes, queue and handler passed on
        // later calls for that name are not used.
        ThreadPoolExecutor pool = POOLS.computeIfAbsent(poolName, name -> {
            BlockingQueue<Runnable> queue;
            // A mode text holding SYN but not ASYN picks direct handover: "SYNQUEUE" does,
            // "ASYNQUEUE" does not.
            if (runMode != null && String.valueOf(runMode).toUpperCase().contains("SYN")
                    && !String.valueOf(runMode).toUpperCase().contains("ASYN")) {
                queue = new SynchronousQueue<>();
            } else if (queueSize > 0) {
                queue = new ArrayBlockingQueue<>(queueSize);
            } else {
                queue = new LinkedBlockingQueue<>();
            }
            // maxSize is raised to at least coreSize, since ThreadPoolExecutor rejects a smaller
            // maximum, and keep-alive is at least 60 seconds. Without a handler, a task the pool
            // cannot take runs on the caller's thread.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize),
                    Math.max(keepAliveSeconds, 60), TimeUnit.SECONDS, queue, named(name),
                    handler == null ? new ThreadPoolExecutor.CallerRunsPolicy() : handler);
            executor.allowCoreThreadTimeOut(true);
            return executor;
        });
        pool.execute(task);
    }
}
