package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

/**
 * Kinds of permission a transfer takes: using data, or configuring the object.
 */
public enum TransferPermissionType {
    data_use, config
}
