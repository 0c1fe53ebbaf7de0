package com.zalmevel.ebuilder.coms.sdk.enums;

/** Kinds of data filters of a component config ("type" of a filter entry). */
public enum DataConditionFilterType {
    all, condition, sql_where, http, pluginAdvice;

    public String getType() {
        return name();
    }

    public boolean matches(Object type) {
        return type != null && name().equalsIgnoreCase(type.toString());
    }

    /** The type of a "type" value, null when blank or unknown. */
    public static DataConditionFilterType resolve(Object type) {
        if (type == null) {
            return null;
        }
        for (DataConditionFilterType value : values()) {
            if (value.matches(type)) {
                return value;
            }
        }
        return null;
    }
}
