package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import lombok.Data;

/** Outcome of the checks of a QR code scan: valid, or the failed check and its message. */
@Data
public class ValidationResult {

    private boolean valid;

    private String failedItem;

    private String message;

    /**
     * A passing result leaves failedItem and message null.
     */
    public static ValidationResult validPass() {
        ValidationResult result = new ValidationResult();
        result.setValid(true);
        return result;
    }

    /**
     * Every failure sets valid to false together with the failed check and its message.
     */
    public static ValidationResult validFailed(String failedItem, String message) {
        ValidationResult result = new ValidationResult();
        result.setValid(false);
        result.setFailedItem(failedItem);
        result.setMessage(message);
        return result;
    }
}
