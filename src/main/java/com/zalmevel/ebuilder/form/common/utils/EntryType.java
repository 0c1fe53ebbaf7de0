package com.zalmevel.ebuilder.form.common.utils;

/**
 * Whom an @-mention names: a user or a group.
 */
public enum EntryType {
    user,
    group;
}
