/*
 * Turns exceptions thrown by controllers in the form package into WeaResult failure bodies sent
 * with HTTP 200, so callers read the failure from the body rather than the status. The order value
 * places this advice just ahead of advice left at the lowest precedence. Application errors keep
 * their own code and may have localized text. Bean validation errors are reduced to the first
 * field error, and access denials map to the standard access-denied result.
 */
package com.zalmevel.ebuilder.form.handler;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.AccessDeniedException;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 异常全局处理器
 *
 */
@ControllerAdvice(basePackages = {"com.zalmevel.ebuilder.form"})
@Order(Ordered.LOWEST_PRECEDENCE - 200)
public class WeaExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(WeaExceptionHandler.class);

    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(value = AppException.class)
    @ResponseBody
    public WeaResult<String> handleAppException(AppException ex) {
        logger.error("自定义异常", ex);
        String message;
        // With a label id the message is looked up in the current language, and the exception's
        // own message serves as fallback text.
        if (Util.isNotEmpty(ex.getLabelId())) {
            message = SystemEnv.getHtmlLabelName(ex.getLabelId().longValue(), ex.getMessage());
        } else {
            message = ex.getMessage();
        }
        return WeaResult.fail(ex.getCode(), message, true);
    }

    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    @ResponseBody
    public WeaResult<String> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        if (e != null) {
            // Only the first field error is reported, even when several fields fail.
            FieldError fieldError = e.getBindingResult().getFieldError();
            if (fieldError != null) {
                String code = fieldError.getCode();
                try {
                    // For a Size constraint the second argument is read as the maximum. For
                    // example, 50 gives the localized form of "最多允许输入 50 个字符". A missing or
                    // non-Integer argument throws and falls through to the generic message.
                    if ("Size".equalsIgnoreCase(code)) {
                        Object[] arguments = fieldError.getArguments();
                        Integer max = (Integer) arguments[1];
                        String msg = SystemEnv.getHtmlLabelName(152255, "最多允许输入 %s 个字符");
                        logger.info(String.format(msg, max));
                        return WeaResult.fail(String.format(msg, max), true);
                    }
                } catch (Exception ignore) {
                }
                logger.info("输入参数无效：" + fieldError.getField() + " " + fieldError.getDefaultMessage());
                // In the other cases the field name and its constraint's default message follow
                // the localized invalid-input text.
                return WeaResult.fail(SystemEnv.getHtmlLabelName(190103, "输入参数无效") + "：" + fieldError.getField() + " " + fieldError.getDefaultMessage(), true);
            }
            logger.info("输入参数无效：" + e.getMessage());
            return WeaResult.fail(SystemEnv.getHtmlLabelName(190103, "输入参数无效") + "：" + e.getMessage(), true);
        }
        // Reached only when a null exception is passed in; it falls back to the generic
        // bad-request code and text.
        return WeaResult.fail(WeaResultCodeEnum.BAD_REQUEST.getCode(), WeaResultCodeEnum.BAD_REQUEST.getMsg(), true);
    }

    private String getStackTraceByPn(Throwable e, String packagePrefix) {
        StringBuilder s = new StringBuilder("\n").append(e);
        for (StackTraceElement traceElement : e.getStackTrace()) {
            if (traceElement.getClassName().startsWith(packagePrefix)) {
                s.append("\n\tat ").append(traceElement);
            } else {
                break;
            }
        }
        return s.toString();
    }

    @ResponseStatus(HttpStatus.OK)
    @ExceptionHandler(value = AccessDeniedException.class)
    @ResponseBody
    public WeaResult<String> accessDenied(AccessDeniedException e) {
        // Logged at error level with the stack trace, while the response carries only the fixed
        // access-denied code and message.
        logger.error("未开通相关权限", e);
        return WeaResult.fail(WeaResultCodeEnum.ACCESS_DENIED.getCode(), WeaResultCodeEnum.ACCESS_DENIED.getMsg(), true);
    }
}
