/*
 * Lists the three kinds of data permission that DataPermission can carry.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

public enum DataPermissionType {
    all_data,
    all_permission,
    spec_permission
}
