/*
 * Signals a form that is missing or deleted, with fixed text and label id, optionally wrapping a
 * cause.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 表单不存在或已被删除异常
 */
public class ObjNotExistException extends AppException {
    public ObjNotExistException() {
        super("表单不存在或已被删除", 190461);
    }

    public ObjNotExistException(Throwable cause) {
        super(cause, "表单不存在或已被删除", 190461);
    }
}
