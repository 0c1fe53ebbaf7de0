// Stand-in for ComponentConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.base;

public class ComponentConfig {
    public static boolean isNumberComponent(String arg0) {
        return false;
    }
    public static Object isMultiRowsComponent(String arg0) {
        return null;
    }
    public static boolean isTextAreaComponent(String arg0) {
        return false;
    }
    public static ComponentType getComponentKey(String arg0) {
        return null;
    }
    public static Class<?> getComponentClass(String arg0) {
        return null;
    }
}
