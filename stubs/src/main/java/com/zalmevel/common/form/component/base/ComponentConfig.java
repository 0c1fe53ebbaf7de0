// Stand-in for ComponentConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.base;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** What the form engine knows about a component key: its kind and its class. */
public class ComponentConfig {
    private static final Set<String> NUMBER = new HashSet<>(Arrays.asList("NumberComponent", "Money", "Number", "Score", "Percent"));
    private static final Set<String> MULTI_ROWS = new HashSet<>(Arrays.asList("TextArea", "RichText", "Textarea"));
    private static final Set<String> TEXT_AREA = new HashSet<>(Arrays.asList("TextArea", "Textarea"));

    public static boolean isNumberComponent(String componentKey) {
        return componentKey != null && NUMBER.contains(componentKey);
    }

    public static boolean isMultiRowsComponent(String componentKey) {
        return componentKey != null && MULTI_ROWS.contains(componentKey);
    }

    public static boolean isTextAreaComponent(String componentKey) {
        return componentKey != null && TEXT_AREA.contains(componentKey);
    }

    public static ComponentType getComponentKey(String componentKey) {
        for (ComponentType type : ComponentType.values()) {
            if (type.name().equalsIgnoreCase(componentKey)) {
                return type;
            }
        }
        return null;
    }

    public static Class<?> getComponentClass(String componentKey) {
        if (componentKey == null) {
            return null;
        }
        for (String pkg : new String[]{"com.zalmevel.common.form.component.editable.", "com.zalmevel.common.form.component.panel.",
                "com.zalmevel.common.form.component.monitor."}) {
            try {
                return Class.forName(pkg + componentKey);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        return null;
    }
}
