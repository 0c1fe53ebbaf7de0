// Stand-in for the platform's thread-pool library: named pools of this process, made once per name.
package com.zalmevel.common.threadPool;

import com.zalmevel.common.threadPool.constant.RunModeConstant;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {

    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private ThreadPoolUtil() {
    }

    public static ExecutorService getPool(String name, int coreSize, int maxSize) {
        return getPool(name, coreSize, maxSize, 60, 0, RunModeConstant.LBQUEUE, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * A pool whose queue is of the run mode; the platform warns when the queue holds more than
     * blockQueueWarningSize tasks, this stand-in gives no warnings, so the size only bounds the array queues.
     */
    public static ExecutorService getPool(String name, int coreSize, int maxSize, int blockQueueWarningSize, RunModeConstant runMode) {
        boolean bounded = runMode == RunModeConstant.ABQUEUE || runMode == RunModeConstant.ABQUEUE_BLOCK;
        return getPool(name, coreSize, maxSize, 60, bounded ? blockQueueWarningSize : 0, runMode, new ThreadPoolExecutor.AbortPolicy());
    }

    /** Runs the task on the shared pool of this process. */
    public static void execute(Runnable task) {
        getPool("threadPoolUtil-shared", 4, 16, 60, 0, RunModeConstant.LBQUEUE, new ThreadPoolExecutor.AbortPolicy()).execute(task);
    }

    public static ExecutorService getPool(String name, int coreSize, int maxSize, long keepAliveSeconds, int queueSize,
                                          RunModeConstant runMode, RejectedExecutionHandler handler) {
        return POOLS.computeIfAbsent(name, n -> create(n, coreSize, maxSize, keepAliveSeconds, queueSize, runMode, handler));
    }

    private static ExecutorService create(String name, int coreSize, int maxSize, long keepAliveSeconds, int queueSize,
                                          RunModeConstant runMode, RejectedExecutionHandler handler) {
        int max = Math.max(1, Math.max(coreSize, maxSize));
        BlockingQueue<Runnable> queue;
        if (runMode == RunModeConstant.SYNQUEUE) {
            queue = new SynchronousQueue<>();
        } else if (runMode == RunModeConstant.LBQUEUE || queueSize <= 0) {
            queue = queueSize > 0 ? new LinkedBlockingQueue<>(queueSize) : new LinkedBlockingQueue<>();
        } else {
            queue = new ArrayBlockingQueue<>(queueSize);
        }
        RejectedExecutionHandler rejected = handler;
        if (runMode == RunModeConstant.ABQUEUE_BLOCK) {
            rejected = (task, executor) -> {
                try {
                    executor.getQueue().put(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RejectedExecutionException(e);
                }
            };
        }
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        return new ThreadPoolExecutor(Math.min(Math.max(0, coreSize), max), max, Math.max(0, keepAliveSeconds),
                TimeUnit.SECONDS, queue, factory, rejected == null ? new ThreadPoolExecutor.AbortPolicy() : rejected);
    }
}
