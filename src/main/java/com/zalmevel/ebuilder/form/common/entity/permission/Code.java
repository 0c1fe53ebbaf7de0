package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Permission codes: the operation a permission grants.
 */
public enum Code {
    view, create, edit, delete, share, print, export, manager
}
