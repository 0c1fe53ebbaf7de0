package com.zalmevel.ebuilder.form.mark.entity;

/**
 * Where a mark (serial number) is set: in the front end or the back end.
 */
public enum MarkSourceType {
    FRONT("front"),
    BACK("back");

    private final String value;

    MarkSourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
