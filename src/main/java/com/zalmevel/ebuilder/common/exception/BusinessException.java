package com.zalmevel.ebuilder.common.exception;

import lombok.Getter;

/**
 * A failure whose message is shown to the user; logParam carries details for the log.
 */
@Getter
public class BusinessException extends RuntimeException {

    /**
     * Null unless the code constructor or setLogParam fills it.
     */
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

    /** With an error code (kept in logParam) and whether the message is shown as a warning only. */
    public BusinessException(String message, String code, boolean warning, Throwable cause) {
        super(message, cause);
        // Index 0 holds the code, index 1 the warning flag.
        this.logParam = new Object[]{code, warning};
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    /**
     * Replaces any earlier params, the code and warning too; returns this for chaining in a throw.
     */
    public BusinessException setLogParam(Object... logParam) {
        this.logParam = logParam;
        return this;
    }
}
