package com.zalmevel.ebuilder.datasource.api.ex;

/**
 * Base exception of the data-source server: a message and a code per kind (the subclasses name theirs).
 */
public class DSException extends RuntimeException {

    private String msg;

    public DSException() {
    }

    public DSException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Always 500 here; subclasses override it with the code of their own kind.
     */
    public Integer getCode() {
        return 500;
    }

    @Override
    public String getMessage() {
        // setMsg changes what this returns. A null msg falls back to the superclass message, which
        // the no-argument constructor leaves null.
        return msg != null ? msg : super.getMessage();
    }
}
