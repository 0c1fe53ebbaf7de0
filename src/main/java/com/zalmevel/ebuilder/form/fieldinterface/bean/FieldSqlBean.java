/*
 * Carries the field name that a complex-field service turns into a SQL fragment.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

public class FieldSqlBean {
    String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
