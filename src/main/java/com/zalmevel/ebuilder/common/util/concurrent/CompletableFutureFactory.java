/*
 * Runs functions on one static pool shared by every factory and collects their results in the
 * order they were submitted. initContext is meant to come before supplyAsync: it captures the
 * caller's request attributes, which each task installs on its worker thread, and chooses whether
 * get rethrows a failure. Every task receives the same context map. The exception flag is set both
 * when a task throws and when get meets a failed future.
 */
package com.zalmevel.ebuilder.common.util.concurrent;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * Runs tasks asynchronously and collects their results in submission order. The context captured by
 * {@link #initContext()} (the request attributes of the calling thread) is set on the worker threads.
 */
@Slf4j
public class CompletableFutureFactory<T> {

    /**
     * The pool size is twice the processor count but at least 4, e.g. 16 threads on 8 processors;
     * the threads are daemon threads.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(
            Math.max(4, Runtime.getRuntime().availableProcessors() * 2), r -> {
                Thread t = new Thread(r, "eb-async");
                t.setDaemon(true);
                return t;
            });

    private final List<CompletableFuture<T>> futures = new ArrayList<>();
    private final AtomicBoolean exception = new AtomicBoolean(false);
    private final Map<String, Object> context = new HashMap<>();
    private RequestAttributes requestAttributes;
    private boolean throwException = false;

    public static <T> CompletableFutureFactory<T> newCompletableFuture() {
        return new CompletableFutureFactory<>();
    }

    public <R> CompletableFutureFactory<R> initContext() {
        return initContext(false);
    }

    /** Captures the caller's request context; with {@code recordException} a failed task is only recorded (see hasException). */
    @SuppressWarnings("unchecked")
    public <R> CompletableFutureFactory<R> initContext(boolean recordException) {
        this.requestAttributes = RequestContextHolder.getRequestAttributes();
        this.throwException = !recordException;
        // Returns this same object under a new type parameter. Without initContext, throwException
        // stays false, so failed tasks give null results.
        return (CompletableFutureFactory<R>) this;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public CompletableFuture<T> supplyAsync(Function<Map<String, Object>, T> task) {
        RequestAttributes attrs = this.requestAttributes;
        CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
            // The worker's own attributes are saved so that finally can restore or clear them;
            // otherwise a pooled thread would keep the caller's request for later tasks.
            RequestAttributes old = RequestContextHolder.getRequestAttributes();
            try {
                if (attrs != null) {
                    RequestContextHolder.setRequestAttributes(attrs);
                }
                return task.apply(context);
            } catch (RuntimeException e) {
                exception.set(true);
                log.error("async task failed", e);
                throw e;
            } finally {
                if (old == null) {
                    RequestContextHolder.resetRequestAttributes();
                } else {
                    RequestContextHolder.setRequestAttributes(old);
                }
            }
        }, POOL);
        futures.add(future);
        return future;
    }

    /** Waits for every task; the results in submission order (a failed task gives null unless it throws). */
    public List<T> get() throws InterruptedException {
        List<T> results = new ArrayList<>();
        // Waits in submission order. With throwException set, the first failed task in that order
        // stops the loop and its cause is thrown, so later results are not collected.
        for (CompletableFuture<T> f : futures) {
            try {
                results.add(f.get());
            } catch (ExecutionException e) {
                exception.set(true);
                if (throwException) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
                results.add(null);
            }
        }
        return results;
    }

    public boolean hasException() {
        return exception.get();
    }
}
