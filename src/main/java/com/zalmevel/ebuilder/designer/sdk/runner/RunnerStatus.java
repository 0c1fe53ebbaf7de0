package com.zalmevel.ebuilder.designer.sdk.runner;

/** State of a background data runner, as reported to the caller (code + message). */
public enum RunnerStatus {

    /**
     * Callers get code and message, and the codes run 0 to 3 in declaration order.
     */
    FREE(0, "free"),
    RUNNING(1, "running"),
    FINISHED(2, "finished"),
    INTERRUPTED(3, "interrupted");

    private final int code;

    private final String message;

    RunnerStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
