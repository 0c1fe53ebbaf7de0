package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Rights on form data; the value is the right-type code as stored with permissions (rightType, fileRight) and passed to
 * the permission checks: 0 create, 1 read, 2 update, 3 delete, 5-7 the same on archived (workflow) rows, 8 export,
 * 9 import, 12/13 read/submit comments, 401-404 and 501-504 attachment rights. The rights that are never stored
 * (they are turned into stored ones first, or are no right type) keep their name.
 */
public enum DataPermissionTypeEnum {
    /**
     * The constant find and the static method find(String) share a name, and Java keeps them apart
     * by use.
     */
    find("find"),
    all_Read("all_Read"),
    data_read("1"),
    data_create("0"),
    data_update("2"),
    data_delete("3"),
    data_export("8"),
    data_import("9"),
    data_import_insert("data_import_insert"),
    data_import_update("data_import_update"),
    /**
     * Attachment rights are 401 read, 402 download, 403 update and 404 delete. The archived ones
     * add 100, so 401 becomes 501.
     */
    file_read("401"),
    file_update("403"),
    file_delele("404"),
    file_download("402"),
    data_archived_read("5"),
    data_archived_update("6"),
    data_archived_delete("7"),
    data_archived_file_read("501"),
    data_archived_file_update("503"),
    data_archived_file_delele("504"),
    data_archived_file_download("502"),
    monitor_read("10"),
    monitor_update("11"),
    monitor_delete("14"),
    read_comment("12"),
    submit_comment("13"),
    EXPORT("EXPORT"),
    DOWNLOAD("DOWNLOAD");

    private final String value;

    DataPermissionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The right of the value (its code), null for an empty or unknown value.
     */
    public static DataPermissionTypeEnum find(String value) {
        for (DataPermissionTypeEnum type : values()) {
            // Each value must stay unique, or find returns only the first constant declared with
            // it. For example, "402" gives file_download.
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
