package com.zalmevel.ebuilder.common.function.right.enums;

import java.io.Serializable;

/**
 * Kinds of data rights on e-builder elements: the permission id used with the permission service and its code.
 */
public enum DataRightType implements Serializable {

    /**
     * DISABLE_VIEW has the negative code -1; getInstance("-1") finds it.
     */
    VIEW("ebuilder_view", 1), DISABLE_VIEW("ebuilder_disable_view", -1);

    private final String permissionId;

    private final int code;

    DataRightType(String permissionId, int code) {
        this.permissionId = permissionId;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getPermissionId() {
        return permissionId;
    }

    /** The type of a code given as text; null for an unknown or non-numeric code. */
    public static DataRightType getInstance(String code) {
        try {
            // Trimmed first: " 1 " gives VIEW; "1.0", "abc" or "" give null.
            return code == null ? null : getInstance(Integer.valueOf(code.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The type of a code; null for an unknown code. */
    public static DataRightType getInstance(Integer code) {
        if (code == null) {
            return null;
        }
        for (DataRightType value : values()) {
            // code is non-null here, so unboxing cannot throw.
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
