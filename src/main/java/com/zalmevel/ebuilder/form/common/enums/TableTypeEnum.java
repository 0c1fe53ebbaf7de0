package com.zalmevel.ebuilder.form.common.enums;

/**
 * Kinds of form table: a logical (shared ebdf_data) table or a physical table of its own.
 */
public enum TableTypeEnum {
    /**
     * vform and shared are two further kinds besides virtual and physical.
     */
    virtual, physical, vform, shared
}
