package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * States a service reports for its part of an import.
 */
public enum ServiceStatusEnum {
    HANDLER_START("handler_start"),
    HANDLER_END("handler_end");

    /**
     * getStatus returns the lower-case string, not name(), so compare against that.
     */
    private final String status;

    ServiceStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
