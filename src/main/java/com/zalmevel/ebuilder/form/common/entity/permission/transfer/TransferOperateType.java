package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

/**
 * What a permission transfer does with the permissions of the source member.
 */
public enum TransferOperateType {
    transfer, copy, delete
}
