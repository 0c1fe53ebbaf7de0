/*
 * Holds a single module constant whose code, "EBUILDER", getCode returns.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum EbdfModuleCode {
    ebuilder("EBUILDER");
    private String code;

    EbdfModuleCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
