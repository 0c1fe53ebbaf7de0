package com.zalmevel.ebuilder.common.enums;

/**
 * Kinds of multilingual names (the label set each belongs to).
 */
public enum MultilingualType {
    /**
     * Appending new kinds at the end keeps the existing ordinal() values.
     */
    COMPONENT_MASTER, PAGE_GROUP, FORM_MULTILANGSET, FLOW_MULTILANGSET
}
