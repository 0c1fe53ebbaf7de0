package com.zalmevel.ebuilder.common.exception;

import lombok.Getter;

/**
 * A failure whose message is shown to the user; logParam carries details for the log.
 */
@Getter
public class BusinessException extends RuntimeException {

    private Object[] logParam;

    public BusinessException() {
        super();
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException setLogParam(Object... logParam) {
        this.logParam = logParam;
        return this;
    }
}
