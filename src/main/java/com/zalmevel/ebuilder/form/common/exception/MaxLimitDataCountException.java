/*
 * Signals an export of detail data above the allowed volume, with fixed text and label id,
 * optionally wrapping a cause.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 数据量超出最大限制异常
 */
public class MaxLimitDataCountException extends AppException {
    public MaxLimitDataCountException() {
        super("导出明细数据量超过最大限制，请尝试分批导出", 274311);
    }

    public MaxLimitDataCountException(Throwable cause) {
        super(cause, "导出明细数据量超过最大限制，请尝试分批导出", 274311);
    }
}
