package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * Whom a button permission grants: its code as stored with the permission.
 */
public enum ButtonPermissionType {
    RESOURCE("resource"),
    DEPARTMENT("department"),
    CHANNEL("channel"),
    ALL("all"),
    POST("post"),
    PARTTIME("partTime"),
    GRADE("grade"),
    Role("role"),
    EXTERNAL("external"),
    EXTERNALALL("externalAll");

    private final String code;

    ButtonPermissionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
