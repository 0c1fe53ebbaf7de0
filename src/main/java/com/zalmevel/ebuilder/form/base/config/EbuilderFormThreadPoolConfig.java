/*
 * Supplies the module's executors: two Spring beans and static factory overloads that all end in
 * ThreadPoolUtil.getPool. The name-only and mode-only overloads fall through to a pool named from
 * the run mode with 10 core, 200 max and a queue warning size of 300. Omitted or null run modes
 * become LBQUEUE.
 */
package com.zalmevel.ebuilder.form.base.config;

import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class EbuilderFormThreadPoolConfig {

    /**
     * 公用使用的线程池
     *
     * @return ThreadPoolTaskExecutor
     */
    @Deprecated
    @Bean
    public Executor ebuilderFormCommonExecutor() {
        // Spring initializes this executor as a bean. With a 5000-task queue, threads beyond the 5
        // core threads are created only once the queue is full.
        ThreadPoolTaskExecutor commonExecutor = new ThreadPoolTaskExecutor();
        commonExecutor.setCorePoolSize(5);
        commonExecutor.setMaxPoolSize(50);
        commonExecutor.setQueueCapacity(5000);
        // 30000 seconds is about 8.3 hours of idle time. Because core threads may also time out,
        // an idle pool can shrink to zero threads.
        commonExecutor.setKeepAliveSeconds(30000);
        commonExecutor.setThreadNamePrefix("ebuilderCommonExecutor-");
        commonExecutor.setAllowCoreThreadTimeOut(true);
        return commonExecutor;
    }

    /**
     * 异步处理的线程池
     *
     * @return Executor
     */
    @Deprecated
    @Bean(name = "ebuilderFormAsyncThreadPoolExecutor")
    public Executor asyncThreadPoolExecutor() {
        // AbortPolicy makes a saturated pool reject new tasks with RejectedExecutionException
        // instead of running them on the caller.
        return ThreadPoolUtil.getPool("ebuilderFormAsyncThreadPoolEx", 5, 10,
                600, 30, RunModeConstant.LBQUEUE, new ThreadPoolExecutor.AbortPolicy());
    }


    public static Executor getThreadPool() {
        // Traced: LBQUEUE becomes the name "LBQUEUE", which becomes getThreadPool(LBQUEUE,
        // "LBQUEUE"), which gives 10 core, 200 max and 300 warning size.
        return getThreadPool(RunModeConstant.LBQUEUE);
    }

    @Deprecated
    public static Executor getSingleThreadPool(String flag) {
        RunModeConstant runModeConstant = RunModeConstant.LBQUEUE;
        // The flag becomes part of the pool name. For flag "a" the name is
        // "ebuilderFormThreadPoolExecutor-LBQUEUE=a", with one core thread and one max thread.
        return ThreadPoolUtil.getPool("ebuilderFormThreadPoolExecutor-" + RunModeConstant.LBQUEUE.name() + "=" + flag, 1, 1, 30, runModeConstant);
    }

    public static Executor getThreadPool(String threadPoolName) {
        return getThreadPool(RunModeConstant.LBQUEUE, threadPoolName);
    }

    public static Executor getThreadPool(RunModeConstant runMode) {
        // The enum's name doubles as the pool name, so each run mode maps to its own pool name.
        return getThreadPool(runMode.name());
    }

    public static Executor getThreadPool(RunModeConstant runMode, String threadPoolName) {
        // A null run mode falls back to LBQUEUE.
        RunModeConstant runModeConstant = runMode == null ? RunModeConstant.LBQUEUE : runMode;
        return getThreadPool("ebuilderFormThreadPoolExecutor-" + threadPoolName, 10, 200, 300, runModeConstant);
    }

    public static Executor getThreadPool(String threadPoolName, int coreSize,
                                                     int maxSize, int blockQueueWarningSize) {
         // Always uses LBQUEUE and adds the module prefix to the given name.
         return ThreadPoolUtil.getPool("ebuilderFormThreadPoolExecutor-" + threadPoolName, coreSize, maxSize, blockQueueWarningSize, RunModeConstant.LBQUEUE);
    }

    public static Executor getThreadPool(String threadPoolName, int coreSize,
                                                     int maxSize, int blockQueueWarningSize, RunModeConstant runMode) {
        RunModeConstant runModeConstant = runMode == null ? RunModeConstant.LBQUEUE : runMode;
        // Every factory overload here ends in this prefix-adding path.
        return ThreadPoolUtil.getPool("ebuilderFormThreadPoolExecutor-" + threadPoolName, coreSize, maxSize, blockQueueWarningSize, runModeConstant);
    }

    public static ExecutorService getAsyncThreadPool(RunModeConstant runMode) {
        RunModeConstant runModeConstant = runMode == null ? RunModeConstant.LBQUEUE : runMode;
        // The name is fixed, so every run mode passed in asks ThreadPoolUtil for the same pool
        // name. Saturation rejects tasks through AbortPolicy.
        return ThreadPoolUtil.getPool("ebuilderBatchDeletePoolExecutor", 5, 50, 600, 30, runModeConstant, new ThreadPoolExecutor.AbortPolicy());
    }
}
