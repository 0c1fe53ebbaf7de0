package com.zalmevel.ebuilder.common.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread pool that the common log persisting service (LogPersistServiceImpl) hands its writes to.
 */
@Configuration
public class LogPersistExecutorConfig {

    @Bean(name = "eBuilderCommonLogsistExecutor", destroyMethod = "shutdown")
    public ExecutorService eBuilderCommonLogsistExecutor() {
        // Two threads on an unbounded queue: writes wait rather than being refused; shutdown lets
        // queued writes finish.
        return Executors.newFixedThreadPool(2);
    }
}
