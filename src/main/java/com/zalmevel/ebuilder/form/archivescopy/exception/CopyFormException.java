/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.zalmevel.ebuilder.form.archivescopy.exception;

public class CopyFormException extends RuntimeException {
    public CopyFormException() {
    }

    public CopyFormException(String message) {
        super(message);
    }
}
