/*
 * Stand-in for the form server (form metadata and data DTOs): Component, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

import lombok.Data;

import java.io.Serializable;

/**
 * A component (field widget) of a form layout.
 */
@Data
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private ComponentType componentKey;
    private Integer showOrder;

    /** Sets the component key from its name; a name that is no known component type leaves no key. */
    public void setComponentKey(String componentKey) {
        ComponentType type = null;
        if (componentKey != null) {
            for (ComponentType t : ComponentType.values()) {
                if (t.name().equals(componentKey)) {
                    type = t;
                }
            }
        }
        this.componentKey = type;
    }

    public void setComponentKey(ComponentType componentKey) {
        this.componentKey = componentKey;
    }
}
