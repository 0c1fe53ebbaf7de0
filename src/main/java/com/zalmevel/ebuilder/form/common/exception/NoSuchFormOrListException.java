/*
 * Signals a missing form or list, with fixed text and label id.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 表单或表格不存在异常
 */
public class NoSuchFormOrListException extends AppException {

    public NoSuchFormOrListException() {
        super("表单或表格不存在！", 92544);
    }

    /**
     * Joins with a colon, so id "7" yields "表单或表格不存在！:7"; a null id is appended as "null".
     */
    public NoSuchFormOrListException(String id) {
        super(String.join(":", "表单或表格不存在！", id), 92544);
    }

    public NoSuchFormOrListException(Throwable cause) {
        super(cause, "表单或表格不存在！", 92544);
    }
}
