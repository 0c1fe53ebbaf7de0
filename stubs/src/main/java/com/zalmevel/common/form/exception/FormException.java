// Stand-in for FormException of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.exception;

public class FormException extends RuntimeException {
    public FormException() {
        super();
    }

    public FormException(String message) {
        super(message);
    }

    public FormException(String message, Throwable cause) {
        super(message, cause);
    }
}
