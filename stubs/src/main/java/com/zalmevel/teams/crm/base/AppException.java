// Stand-in for AppException of the teams platform (CRM) (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.base;

public class AppException extends RuntimeException {
    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
