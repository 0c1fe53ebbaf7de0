package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Rights on form data; the value is the right key as stored with permissions.
 */
public enum DataPermissionTypeEnum {
    find,
    all_Read,
    data_read,
    data_create,
    data_update,
    data_delete,
    data_export,
    data_import,
    data_import_insert,
    data_import_update,
    file_read,
    file_update,
    file_delele,
    file_download,
    data_archived_read,
    data_archived_update,
    data_archived_delete,
    data_archived_file_read,
    data_archived_file_update,
    data_archived_file_delele,
    data_archived_file_download,
    monitor_read,
    monitor_update,
    monitor_delete,
    read_comment,
    submit_comment,
    EXPORT,
    DOWNLOAD;

    public String getValue() {
        return name();
    }

    /**
     * The right of the value (its key, or the right-type code the permission checks pass: 1 read, 2 update, 3 delete),
     * null for an empty or unknown value.
     */
    public static DataPermissionTypeEnum find(String value) {
        if ("1".equals(value)) {
            return data_read;
        }
        if ("2".equals(value)) {
            return data_update;
        }
        if ("3".equals(value)) {
            return data_delete;
        }
        for (DataPermissionTypeEnum type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
