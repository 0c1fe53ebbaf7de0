package com.zalmevel.ebuilder.common.exception;

/**
 * The current user may not do what was asked.
 */
public class AccessDeniedException extends BusinessException {

    /**
     * Message only: shown to the user like any BusinessException; logParam stays null.
     */
    public AccessDeniedException(String message) {
        super(message);
    }
}
