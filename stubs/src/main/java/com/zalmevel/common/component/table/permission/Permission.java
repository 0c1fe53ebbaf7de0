/*
 * Stand-in for the platform UI component library (table, browser, search, permission): Permission, written from its callers in this repository.
 */
package com.zalmevel.common.component.table.permission;

import lombok.Data;

import java.io.Serializable;

/**
 * Whether one row operation is visible and enabled.
 */
@Data
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean visible = true;
    private boolean disabled;
}
