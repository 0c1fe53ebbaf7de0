/*
 * Labels API origins as inner, external or esb; value() returns the lower-case string each
 * constant stores.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum ApiType {
    INNER("inner"),
    EXTERNAL("external"),
    ESB("esb");

    private String value;

    private ApiType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
