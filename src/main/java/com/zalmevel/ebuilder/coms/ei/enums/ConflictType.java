package com.zalmevel.ebuilder.coms.ei.enums;

/** How an imported part differs from the installed one. */
public enum ConflictType {
    /**
     * Results of a comparison default to UPDATE.
     */
    INSERT, UPDATE, DELETE
}
