/*
 * Bundles inputs for asynchronous work: a value supplier and its consumer, a plain task, the
 * caller's tenant and user, and an optional thread pool.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Lombok adds getters, a builder and an all-args constructor but no setters.
 */
@Getter
@Builder
@AllArgsConstructor
public class AsyncParams<T>{

    /**主线程逻辑*/
    private Supplier<T> supplier;
    /**子线程逻辑*/
    private Consumer<T> consumer;
    /**无返回主线程逻辑*/
    private Runnable runnable;

    /**主线程tenantKey*/
    private String tenantKey;
    /**主线程当前用户*/
    private String currentUser;
    /**指定自定义线程池*/
    private ExecutorService specifiedPool;
}
