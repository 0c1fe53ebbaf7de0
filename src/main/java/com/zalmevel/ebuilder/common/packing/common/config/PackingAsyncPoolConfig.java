/*
 * Spring configuration that registers three named ExecutorService beans built by
 * ThreadPoolUtil.getPool. Each bean uses the same run mode and the same rejection handler. When a
 * pool rejects a task, the handler runs the task on the submitting thread. Before running it, the
 * handler saves the tenant, the employee and the report thread-local values, and it puts them back
 * afterwards.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.packing.utils.EPReportUtil;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * excelDate????????
 * </p>
 *
 */
@Configuration
public class PackingAsyncPoolConfig {

    /**
     * Read once when the class loads, so the pool sizes reflect the processor count seen at
     * startup.
     */
    private static final int CPU_SIZE = Runtime.getRuntime()
            .availableProcessors();

    private final int CORE_THREAD_SIZE = Math.max(CPU_SIZE, 12);

    /**
     * This is at least twice the processor count and never below 24. With 8 CPUs, 16 becomes 24;
     * with 16 CPUs the result is 32.
     */
    private final int MAX_THREAD_SIZE = Math.max(CPU_SIZE << 1, 24);


    /**
     * ??????????Task
     *
     * @return Bean
     */
    @Bean(name = "ActualHandlePackingTaskExecutor")
    public ExecutorService ActualHandlePackingTaskExecutor() {
        // The core size follows the CPU count and the maximum size uses MAX_THREAD_SIZE. With 8
        // CPUs, for example, the pool has 8 core threads and a maximum of 24.
        return ThreadPoolUtil.getPool("PackingServiceImpl-actualHandlePackingTask",
                CPU_SIZE,
                MAX_THREAD_SIZE,
                60,
                100,
                RunModeConstant.ABQUEUE, new ContextSaveCallerRunsPolicy());
    }

    /**
     * ?????????????????????
     *
     * @return
     */
    @Bean(name = "PackingAllCacheColumnDataPoolExecutor")
    public ExecutorService PackingAllCacheColumnDataPoolExecutor() {
        // The sizes are fixed at 5 core and 10 maximum threads, whatever the CPU count.
        return ThreadPoolUtil.getPool("EBuilderPackingAllCacheColumnDataPoolExecutor",
                5,
                10,
                60,
                100,
                RunModeConstant.ABQUEUE,
                new ContextSaveCallerRunsPolicy());
    }

    /**
     * ???????????????????
     *
     * @return
     */
    @Bean(name = "PackingEcodePoolExecutor")
    public ExecutorService PackingEcodePoolExecutor() {
        // It has the same fixed sizing as the column-data pool but a separate name and instance,
        // so the two workloads do not share threads.
        return ThreadPoolUtil.getPool("EbuilderPackingEcodePoolExecutor",
                5,
                10,
                60,
                100,
                RunModeConstant.ABQUEUE,
                new ContextSaveCallerRunsPolicy());
    }

    /**
     * Works like caller-runs rejection: the rejected task runs on the submitting thread, so the
     * submitter slows down instead of losing the task.
     */
    public static class ContextSaveCallerRunsPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // Once the pool is shut down, the task is dropped without running.
            if (!e.isShutdown()) {
                // The context is captured before r.run() because the task runs on this same thread
                // and may overwrite these thread-locals.
                String tenantKey = GeneralUtil.getCurrentTenantKey();
                String employeeId = Util.null2String(GeneralUtil.getCurrentEmployeeId());
                Boolean doReport = EPReportUtil.isWriteReport();
                String uniqueKey = EPReportUtil.getUniqueKey();
                r.run();
                // Restoring the context after the task lets the caller continue with its own
                // tenant, user and report state.
                GeneralUtil.setTenantPpcUserContextStatic(tenantKey, employeeId);
                EPReportUtil.setPackingReportThreadLocal(doReport);
                EPReportUtil.setPackingKeyThreadLocal(uniqueKey);
            }
        }

    }
}
