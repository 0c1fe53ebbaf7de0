package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

/**
 * Kinds of member a permission transfer works on.
 */
public enum TransferOrgType {
    user, dept, company, post, role
}
