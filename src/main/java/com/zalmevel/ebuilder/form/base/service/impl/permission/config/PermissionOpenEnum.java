/*
 * Maps the permission open states to integer ids (ALL is -1, CLOSED is 0, OPEN is 1), which
 * callers read through getId.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

public enum PermissionOpenEnum {
    ALL(-1),CLOSED(0),
    OPEN(1);

    private Integer id;

    private PermissionOpenEnum(Integer id) {
        this.id = id;
    }

    PermissionOpenEnum() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
