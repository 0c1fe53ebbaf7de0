/*
 * Signals a missing field; it shares its simple name with java.lang.NoSuchFieldException, so
 * imports decide which applies.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 字段不存在
 */
public class NoSuchFieldException extends AppException {
    public NoSuchFieldException() {
        super("该字段不存在", 177900);
    }

    public NoSuchFieldException(Throwable cause) {
        super(cause, "该字段不存在", 177900);
    }
}
