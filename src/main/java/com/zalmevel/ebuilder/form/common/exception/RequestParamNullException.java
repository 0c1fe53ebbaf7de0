/*
 * Signals empty request parameters, with fixed text and label id.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 请求参数为空错误异常
 */
public class RequestParamNullException extends AppException {
    public RequestParamNullException() {
        super("请求参数为空", 255088);
    }
}
