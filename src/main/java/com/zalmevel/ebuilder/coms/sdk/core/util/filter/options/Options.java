package com.zalmevel.ebuilder.coms.sdk.core.util.filter.options;

/** Options of the in-memory filtering of rows (DatabaseMocker). */
public enum Options {
    /** Rows are read by field name instead of short key. */
    GET_DATA_USE_FIELD_NAME,
    /** A row that matches no condition is left out. */
    RETURN_EMPTY_IF_UNMATCHED,
    /** The data of joined fields is merged into the main rows. */
    JOIN_FIELD_DATA_MERGE
}
