package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Rights on the files of a form's data; the flow_archived_ ones apply to data archived from a workflow.
 * The value is how a permission's file right list (comma separated) names the right.
 */
public enum FilePermissionType {
    /**
     * The archived rights are the plain ones plus 4: read goes from 1 to 5, delete from 4 to 8.
     */
    file_read("1"),
    file_download("2"),
    file_update("3"),
    file_delete("4"),
    flow_archived_file_read("5"),
    flow_archived_file_download("6"),
    flow_archived_file_update("7"),
    flow_archived_file_delete("8");

    /**
     * These are not the codes of DataPermissionTypeEnum's file rights (401-404, 501-504).
     */
    private final String value;

    FilePermissionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
