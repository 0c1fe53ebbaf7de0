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
    /**
     * The constant name is mixed case, so valueOf("ROLE") fails. Lookups by stored value go
     * through the code "role".
     */
    Role("role"),
    EXTERNAL("external"),
    EXTERNALALL("externalAll"),
    MATRIX("matrix"),
    EBUILDER_FORM("ebuilder_form"),
    ASSOCIATE_MODULE_FIELD("associateModuleField"),
    /** Whoever may update the data. */
    INHERITUPDATE("inheritUpdate");

    private final String code;

    ButtonPermissionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type of the code, null for an empty or unknown code. */
    public static ButtonPermissionType getButtonPermissionType(String code) {
        for (ButtonPermissionType type : values()) {
            // The match is case-sensitive: "partTime" matches, "parttime" does not. A null code
            // gives null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
