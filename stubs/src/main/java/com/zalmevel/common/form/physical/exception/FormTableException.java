// Stand-in for FormTableException of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.exception;

public class FormTableException extends RuntimeException {
    public FormTableException() {
        super();
    }

    public FormTableException(String message) {
        super(message);
    }

    public FormTableException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The failure of the table action, whose message is shown to the user. */
    public RuntimeException getActionMsg() {
        return this;
    }
}
