package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Whether a logic-table field is a system field or a custom one.
 */
public enum FieldClassificationEnum {
    /**
     * Inserting constants between these shifts their ordinal values.
     */
    SYSTEM,
    CUSTOM;
}
