package com.zalmevel.ebuilder.common.installer.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.AsyncParams;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs work on a pool thread while carrying over the caller's tenant, employee and report context,
 * and clears that context from the pool thread afterwards.
 */
public class AsyncUtil {

    private static final Logger log = LoggerFactory.getLogger(AsyncUtil.class);

    /**
     * Retrieves the default thread pool used for EI operations.
     *
     * @return the default thread pool used for EI operations
     */
    public static ExecutorService getDefPool() {
        // The pool is looked up by name on every call. With no pool given, every async overload
        // falls back to it.
        return ThreadPoolUtil.getPool("systemei".toUpperCase() + "-Default", 30, 30);
    }

    /**
     * Submits a Supplier to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param function the Supplier to be executed asynchronously
     * @param <T>      the return type of the Supplier
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function) {
        // Tenant and employee are read here, on the calling thread, because the pool thread does
        // not have the caller's context.
        return async(function, GeneralUtil.getCurrentTenantKey(), Convert.toStr(GeneralUtil.getCurrentEmployeeId()));
    }

    /**
     * Submits a function to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param function        the function to be executed asynchronously
     * @param executorService a custom executorService for running the function.
     * @param <T>             the return type of the function
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function, ExecutorService executorService) {
        AsyncParams.AsyncParamsBuilder<T> builder = AsyncParams.builder();
        AsyncParams<T> param = builder
            .supplier(function)
            .tenantKey(GeneralUtil.getCurrentTenantKey())
            .currentUser(Convert.toStr(GeneralUtil.getCurrentEmployeeId()))
            .specifiedPool(executorService)
            .build();
        return async(param);
    }

    /**
     * Submits a runnable to be executed asynchronously with a custom executorService.
     *
     * @param function        the runnable to be executed asynchronously
     * @param executorService a custom executorService for running the runnable.
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static CompletableFuture<Void> async(Runnable function, ExecutorService executorService) {
        AsyncParams.AsyncParamsBuilder<Void> builder = AsyncParams.builder();
        AsyncParams<Void> param = builder
            .runnable(function)
            .tenantKey(GeneralUtil.getCurrentTenantKey())
            .currentUser(Convert.toStr(GeneralUtil.getCurrentEmployeeId()))
            .specifiedPool(executorService)
            .build();
        return asyncRun(param);
    }

    /**
     * Submits a function to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param function  the function to be executed asynchronously
     * @param tenantKey the tenant key
     * @param <T>       the return type of the function
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function, String tenantKey) {

        // Only the tenant is overridden; the employee is still the caller's current one.
        return async(function, tenantKey, Convert.toStr(GeneralUtil.getCurrentEmployeeId()));
    }

    /**
     * Submits a function to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param function  the function to be executed asynchronously
     * @param tenantKey the tenant key
     * @param userId    the user ID
     * @param <T>       the return type of the function
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function, String tenantKey, String userId) {

        // No pool is set here, so the task runs on the default pool from getDefPool().
        AsyncParams.AsyncParamsBuilder<T> builder = AsyncParams.builder();
        AsyncParams<T> param = builder
            .supplier(function)
            .tenantKey(tenantKey)
            .currentUser(userId)
            .build();
        return async(param);
    }

    /**
     * Submits a function to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param function        the function to be executed asynchronously
     * @param tenantKey       the tenant key
     * @param userId          the user ID
     * @param executorService a custom executorService for running the function.
     * @param <T>             the return type of the function
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function, String tenantKey, String userId, ExecutorService executorService) {

        AsyncParams.AsyncParamsBuilder<T> builder = AsyncParams.builder();
        AsyncParams<T> param = builder
            .supplier(function)
            .tenantKey(tenantKey)
            .currentUser(userId)
            .specifiedPool(executorService)
            .build();
        return async(param);
    }

    /**
     * Submits a runnable to be executed asynchronously with a custom executorService.
     *
     * @param function        the runnable to be executed asynchronously
     * @param tenantKey       the tenant key
     * @param userId          the user ID
     * @param executorService a custom executorService for running the runnable.
     * @return a CompletableFuture object that represents the result of the computation
     */
    public static CompletableFuture<Void> async(Runnable function, String tenantKey, String userId, ExecutorService executorService) {
        AsyncParams.AsyncParamsBuilder<Void> builder = AsyncParams.builder();
        AsyncParams<Void> param = builder
            .runnable(function)
            .tenantKey(tenantKey)
            .currentUser(userId)
            .specifiedPool(executorService)
            .build();
        return asyncRun(param);
    }

    /**
     * Submits a function to be executed asynchronously and returns a CompletableFuture object
     * that represents the result of the computation.
     *
     * @param asyncParams the async params
     * @param <T>         the return type of the function
     * @return a CompletableFuture object that represents the result of the computation
     */
    private static <T> CompletableFuture<T> async(AsyncParams<T> asyncParams) {
        // An empty or null tenant key or user falls back to the caller's current values. The
        // caller's report flag and key are also captured now, before submission, because
        // thread-locals do not cross to the pool thread.
        String tenantKey = StrUtil.isEmpty(asyncParams.getTenantKey()) ? GeneralUtil.getCurrentTenantKey() : asyncParams.getTenantKey();
        String userId =  StrUtil.isEmpty(asyncParams.getCurrentUser()) ? Convert.toStr(GeneralUtil.getCurrentEmployeeId()) : asyncParams.getCurrentUser();
        Boolean doReport = EIReportUtil.isWriteReport();
        String uniqueKey = EIReportUtil.getUniqueKey();
        // Context is set at the start of the task and removed in finally. Pool threads are reused,
        // so leftover values would leak into the next task run on that thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                TenantRpcContext.setTargetTenantKey(tenantKey);
                TenantRpcContext.setTargetEmployeeId(userId);
                EIReportUtil.setWriteReportThreadLocal(doReport);
                EIReportUtil.setUniqueKeyThreadLocal(uniqueKey);
                return asyncParams.getSupplier().get();
            } finally {
                GeneralUtil.removeRPCContext();
                EIReportUtil.removeReportThreadLocal();
            }
        }, Optional.ofNullable(asyncParams.getSpecifiedPool()).orElse(getDefPool())).exceptionally(ex -> {
            // Unwraps one level and rewraps, so join() throws a CompletionException whose cause is
            // the task's own exception.
            throw new CompletionException(extractRealException(ex));
        });
    }

    /**
     * Runnable counterpart of async(AsyncParams) with the same context capture, fallback and
     * cleanup rules.
     */
    private static CompletableFuture<Void> asyncRun(AsyncParams<Void> asyncParams) {
        String tenantKey = StrUtil.isEmpty(asyncParams.getTenantKey()) ? GeneralUtil.getCurrentTenantKey() : asyncParams.getTenantKey();
        String userId =  StrUtil.isEmpty(asyncParams.getCurrentUser()) ? Convert.toStr(GeneralUtil.getCurrentEmployeeId()) : asyncParams.getCurrentUser();
        Boolean doReport = EIReportUtil.isWriteReport();
        String uniqueKey = EIReportUtil.getUniqueKey();
        return CompletableFuture.runAsync(() -> {
            try {
                TenantRpcContext.setTargetTenantKey(tenantKey);
                TenantRpcContext.setTargetEmployeeId(userId);
                EIReportUtil.setWriteReportThreadLocal(doReport);
                EIReportUtil.setUniqueKeyThreadLocal(uniqueKey);
                asyncParams.getRunnable().run();
            } finally {
                GeneralUtil.removeRPCContext();
                EIReportUtil.removeReportThreadLocal();
            }
        }, Optional.ofNullable(asyncParams.getSpecifiedPool()).orElse(getDefPool())).exceptionally(ex -> {
            throw new CompletionException(extractRealException(ex));
        });
    }

    /**
     * Extracts the real exception thrown during an asynchronous runtime.
     *
     * @param throwable a throwable object that might be an instance of CompletionException or ExecutionException
     * @return the cause of the throwable parameter, or the throwable itself
     */
    public static Throwable extractRealException(Throwable throwable) {
        // Unwraps only one level. For example, CompletionException(ExecutionException(x)) yields
        // the ExecutionException, not x. A wrapper with no cause is returned as is.
        if ((throwable instanceof CompletionException || throwable instanceof ExecutionException) && throwable.getCause() != null) {
            return throwable.getCause();
        }
        return throwable;
    }
}
