/*
 * Adds overloads of the installer's async helpers that take the employee id as a Long, turn it
 * into its decimal string and delegate to the String versions.
 */
package com.zalmevel.ebuilder.common.packing.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * The installer's async helpers ({@link com.zalmevel.ebuilder.common.installer.utils.AsyncUtil}), for packing, where the
 * employee id comes as a number.
 */
public class AsyncUtil extends com.zalmevel.ebuilder.common.installer.utils.AsyncUtil {

    public static CompletableFuture<Void> async(Runnable function, String tenantKey, Long employeeId, ExecutorService executorService) {
        // A null id is kept as null; String.valueOf on a null Long would give the text "null"
        // instead.
        return async(function, tenantKey, employeeId == null ? null : String.valueOf(employeeId), executorService);
    }

    /**
     * Same conversion for suppliers, so the future carries the supplier's result type T.
     */
    public static <T> CompletableFuture<T> async(Supplier<T> function, String tenantKey, Long employeeId, ExecutorService executorService) {
        return async(function, tenantKey, employeeId == null ? null : String.valueOf(employeeId), executorService);
    }
}
