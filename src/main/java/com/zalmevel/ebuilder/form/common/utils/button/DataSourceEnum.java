package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * Where a button action takes its data from: the checked rows or a dialog.
 */
public enum DataSourceEnum {
    CheckData("checkData"),
    Dialog("dialog");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    /**
     * The value is lower camel case, not the constant name: CheckData gives "checkData".
     */
    public String getValue() {
        return value;
    }
}
