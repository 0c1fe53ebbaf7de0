/*
 * Wraps a remote-call failure; given a cause, which must be non-null, a message Util reports
 * non-empty replaces the default text and clears the label id.
 */
package com.zalmevel.ebuilder.form.common.exception;

import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * 小e远程调用异常
 */
public class EsceneRemoteException extends AppException {
    public EsceneRemoteException() {
        super("小e远程接口调用异常!", 143375);
    }

    public EsceneRemoteException(Throwable cause) {
        super(cause, Util.emptyOr(cause.getMessage(), "小e远程接口调用异常!"),
                Util.isNotEmpty(cause.getMessage()) ? -1 : 143375);
    }
}
