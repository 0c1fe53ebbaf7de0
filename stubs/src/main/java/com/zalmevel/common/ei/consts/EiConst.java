/*
 * Stand-in for the platform export-import (ei) library: EiConst, written from its callers in this repository.
 */
package com.zalmevel.common.ei.consts;

/**
 * Constants of export-import.
 */
public final class EiConst {

    /** Columns that are bookkeeping, not data, and are ignored when rows are compared. */
    public static final String[] IGNORE_FIELDS = {"tenant_key", "create_time", "update_time", "creator", "updater", "delete_type"};

    private EiConst() {
    }
}
