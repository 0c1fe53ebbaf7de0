package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Which fields a list export takes: the fields the list shows or all fields of the form.
 */
public enum ListExportFieldRange {
    listShowField, allField
}
