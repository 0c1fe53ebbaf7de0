/*
 * Pairs an editable form component with its field order value in a mutable holder.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.zalmevel.common.form.component.base.EditableComponent;

public class EditableComponentVO {

    private EditableComponent component;
    /**
     * An Integer rather than an int, so it stays null when the no-arg constructor is used and no
     * order is set.
     */
    private Integer fieldOrder;

    public EditableComponentVO() { }

    public EditableComponentVO(EditableComponent component, Integer fieldOrder) {
        this.component = component;
        this.fieldOrder = fieldOrder;
    }

    public EditableComponent getComponent() {
        return component;
    }

    public void setComponent(EditableComponent component) {
        this.component = component;
    }

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }
}
