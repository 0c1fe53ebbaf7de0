package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Rights on the files of a form's data; the flow_archived_ ones apply to data archived from a workflow.
 */
public enum FilePermissionType {
    file_read, file_download, file_update, file_delete,
    flow_archived_file_read, flow_archived_file_download, flow_archived_file_update, flow_archived_file_delete
}
