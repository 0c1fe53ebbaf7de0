package com.zalmevel.ebuilder.form.common.entity.list;

/**
 * An order on a field that may belong to a sub-form (detail form): its field name, which gets the
 * sub-form's name appended for display.
 */
public interface OrderWithDetailForm {

    /**
     * Declared as Object, so an implementer may keep the sub-form id in any type.
     */
    Object getSubFormId();

    String getFieldName();

    void setFieldName(String fieldName);
}
