/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaException, written from its callers in this repository.
 */
package com.zalmevel.common.component.exception;

/**
 * Unchecked error of the platform components, carrying a message.
 */
public class WeaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeaException() {
        super();
    }

    public WeaException(String message) {
        super(message);
    }

    public WeaException(String message, Throwable cause) {
        super(message, cause);
    }
}
