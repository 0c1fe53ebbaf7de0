package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;

/**
 * Failed result of a data-source request: the code of the data-source exception (500 for any
 * other), its message and the empty value of the answer's type.
 */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    public static <T> WeaResult<T> getFailWeaResult(Exception e, T data) {
        // A DSException without a code falls back to 500, like any other exception.
        int code = e instanceof DSException && ((DSException) e).getCode() != null ? ((DSException) e).getCode() : 500;
        // With no message, the class name stands in, e.g. "NullPointerException".
        String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        return WeaResult.fail(code, msg, data, true);
    }
}
