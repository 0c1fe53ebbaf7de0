package com.zalmevel.ebuilder.form.common.entity.impexp;

/**
 * Owner of an import/export template: the system (for all) or one user's personal one.
 */
public enum DataType {
    system, personalization
}
