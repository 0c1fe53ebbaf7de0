// Stand-in for FormFieldException of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.exception;

public class FormFieldException extends RuntimeException {
    public FormFieldException() {
        super();
    }

    public FormFieldException(String message) {
        super(message);
    }

    public FormFieldException(String message, Throwable cause) {
        super(message, cause);
    }

    private int code;

    public FormFieldException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
