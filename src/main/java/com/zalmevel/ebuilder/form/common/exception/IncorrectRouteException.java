/*
 * Reports an incorrect application route; the message is fetched from SystemEnv.getHtmlLabelName
 * with a default text, and the same number serves as label id.
 */
package com.zalmevel.ebuilder.form.common.exception;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 应用参数错误异常
 */
public class IncorrectRouteException extends AppException {
    public IncorrectRouteException() {
        super(SystemEnv.getHtmlLabelName(282943L, "独立部署参数错误：请检查请求地址中是包含正确的应用ID"), 282943);
    }

    public IncorrectRouteException(Throwable cause) {
        super(cause, SystemEnv.getHtmlLabelName(282943L, "独立部署参数错误：请检查请求地址中是包含正确的应用ID"), 282943);
    }
}
