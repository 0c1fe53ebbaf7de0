/*
 * Registers eight ExecutorService beans, each injected by its bean name, which is also passed as
 * the pool's own name. Five are sized from the CPU count and three are small fixed pools; all are
 * built by the one pool helper, so they share its remaining arguments.
 */
package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The thread pools the installer takes by name: the import task itself, the batches of SQL of a table, the
 * checks and parses of an update import, and the side jobs (ecode, dynamic tables, column contents).
 */
@Configuration
public class InstallerAsyncPoolConfig {

    /**
     * Read once at class load, so every CPU-sized pool uses the same count.
     */
    private static final int CPU_SIZE = Runtime.getRuntime().availableProcessors();

    /**
     * Every pool is built here with CallerRunsPolicy as the rejection handler: when a pool cannot
     * take a task, the submitting thread runs it itself instead of getting an exception, slowing
     * submitters down rather than dropping work.
     */
    private static ExecutorService pool(String name, int core, int max) {
        return ThreadPoolUtil.getPool(name, core, max, 60, 100, RunModeConstant.ABQUEUE, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @Bean(name = "SystemEiImportDataPoolExecutor")
    public ExecutorService systemEiImportDataPoolExecutor() {
        // Core is the CPU count and max is twice that but at least 8, so max never falls below
        // core: 2 CPUs give 2 and 8, 8 CPUs give 8 and 16.
        return pool("SystemEiImportDataPoolExecutor", CPU_SIZE, Math.max(CPU_SIZE << 1, 8));
    }

    @Bean(name = "EbuilderInstallerPoolExecutor")
    public ExecutorService ebuilderInstallerPoolExecutor() {
        return pool("EbuilderInstallerPoolExecutor", CPU_SIZE, Math.max(CPU_SIZE << 1, 8));
    }

    @Bean(name = "InstallerSqlBatchPoolExecutor")
    public ExecutorService installerSqlBatchPoolExecutor() {
        return pool("InstallerSqlBatchPoolExecutor", CPU_SIZE, Math.max(CPU_SIZE << 1, 8));
    }

    @Bean(name = "UpdateParseFinalDataMapExecutor")
    public ExecutorService updateParseFinalDataMapExecutor() {
        return pool("UpdateParseFinalDataMapExecutor", CPU_SIZE, Math.max(CPU_SIZE << 1, 8));
    }

    @Bean(name = "UpdateDataExistsCheckExecutor")
    public ExecutorService updateDataExistsCheckExecutor() {
        return pool("UpdateDataExistsCheckExecutor", CPU_SIZE, Math.max(CPU_SIZE << 1, 8));
    }

    @Bean(name = "EBuilderSystemImportEcodePoolExecutor")
    public ExecutorService systemImportEcodePoolExecutor() {
        // Fixed at 2 core and 5 max threads whatever the CPU count, as are the two pools after it.
        return pool("EBuilderSystemImportEcodePoolExecutor", 2, 5);
    }

    @Bean(name = "SystemEiDynamicTableHandleThreadPool")
    public ExecutorService systemEiDynamicTableHandleThreadPool() {
        return pool("SystemEiDynamicTableHandleThreadPool", 2, 5);
    }

    @Bean(name = "EBuilderSystemEiReplaceColumnContentPoolExecutor")
    public ExecutorService systemEiReplaceColumnContentPoolExecutor() {
        return pool("EBuilderSystemEiReplaceColumnContentPoolExecutor", 2, 5);
    }
}
