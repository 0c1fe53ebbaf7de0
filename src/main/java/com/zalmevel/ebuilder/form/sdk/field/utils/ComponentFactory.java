package com.zalmevel.ebuilder.form.sdk.field.utils;

import com.zalmevel.common.form.component.base.Component;

/**
 * A new component (field widget) of a component key, with its default attributes: the form platform's
 * class of that name under component.editable when there is one, a plain Component otherwise.
 */
public class ComponentFactory {

    private static final String EDITABLE_PACKAGE = "com.zalmevel.common.form.component.editable.";

    /**
     * The key is a simple class name under EDITABLE_PACKAGE; a null or empty key skips the lookup
     * and yields a plain Component.
     */
    public static Component getComponent(String componentKey) {
        Component component = null;
        if (componentKey != null && !componentKey.isEmpty()) {
            try {
                Class<?> clazz = Class.forName(EDITABLE_PACKAGE + componentKey);
                if (Component.class.isAssignableFrom(clazz)) {
                    // Needs a no-argument constructor; a missing or failing one lands in the catch
                    // and falls back to a plain Component.
                    component = (Component) clazz.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                component = null;
            }
        }
        if (component == null) {
            component = new Component();
        }
        component.setComponentKey(componentKey);
        return component;
    }
}
