/*
 * Lists five data permission kinds, each pairing a permission id string with a distinct int code,
 * and maps a code back to its constant.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;

public enum DataRightType implements Serializable {

    VIEW("datasource_view", 1), DISABLE_VIEW("datasource_disable_view", -1),EDIT("datasource_edit", 2),CREATE("datasource_create", 3),DELETE("datasource_delete", 4);

    private String permissionId;

    private int code;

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

    /**
     * Linear scan of values(): getInstance(2) returns EDIT and getInstance(-1) returns
     * DISABLE_VIEW, while an unknown code such as 0 returns null, so callers must check.
     */
    public static DataRightType getInstance (int code) {
        DataRightType[] values = DataRightType.values();
        for (DataRightType value : values) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
