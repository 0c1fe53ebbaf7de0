/*
 * Generic result wrapper that pairs an ok flag, false by default, with a message of any type T.
 */
package com.zalmevel.ebuilder.common.installer.dto;

public class EbuilderUniversalDto<T> {

    private boolean ok;

    private T message;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
