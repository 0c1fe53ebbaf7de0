package com.zalmevel.ebuilder.form.common.entity.field;

/**
 * Field kinds that a matrix condition can be set on; the value is the type string of the config.
 */
public enum MatrixConditionFieldEnum {
    /**
     * The value is spelled like the constant name; a new constant needs the type string of its
     * config.
     */
    customBrowser("customBrowser");

    private final String value;

    MatrixConditionFieldEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
