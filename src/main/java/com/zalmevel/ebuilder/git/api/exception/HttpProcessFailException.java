/*
 * Unchecked exception that HttpClientUtil throws for any request failure, keeping the underlying
 * exception as its cause.
 */
package com.zalmevel.ebuilder.git.api.exception;

public class HttpProcessFailException extends RuntimeException {


    private static final long serialVersionUID = 2437304435305201981L;

    public HttpProcessFailException(String message, Throwable cause) {
        super(message, cause);
    }


}
