/*
 * Signals data that is missing or deleted, with fixed text and label id, optionally keeping a
 * cause.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 数据不存在异常
 */
public class DataNotExistException extends AppException {
    public DataNotExistException() {
        super("该数据不存在或已被删除!", 56005);
    }

    public DataNotExistException(Throwable cause) {
        super(cause, "该数据不存在或已被删除!", 56005);
    }
}
