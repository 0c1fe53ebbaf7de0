package com.zalmevel.ebuilder.form.mark.entity;

/**
 * Where a mark (serial number) is set: in the front end, the back end, or the running app's back end.
 */
public enum MarkSourceType {
    /**
     * Callers get the lower-case string from getValue. It differs from name(), so compare against
     * getValue.
     */
    FRONT("front"),
    BACK("back"),
    /** The back end of the running app. */
    APPBACKRUN("appbackrun");

    private final String value;

    MarkSourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
