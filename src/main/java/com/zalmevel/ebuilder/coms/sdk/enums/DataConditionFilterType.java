package com.zalmevel.ebuilder.coms.sdk.enums;

/**
 * Kinds of data filters of a component config ("type" of a filter entry). The type code is what a
 * condition tree carries as filterConditionType: 0 a plain condition tree, 2 extra SQL (the data
 * service appends the tree's conditionStr for every code but 0).
 */
public enum DataConditionFilterType {
    condition(0), all(1), sql_where(2), http(3), pluginAdvice(4);

    private final int type;

    DataConditionFilterType(int type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    /** True when the filter type value (name or code) means this kind; an unknown value counts as defaultType. */
    public boolean matches(Object filterType, DataConditionFilterType defaultType) {
        DataConditionFilterType resolved = resolve(filterType);
        // An unknown value falls back to defaultType, so condition.matches("x", condition) is true
        // while resolve("x") is null.
        return (resolved == null ? defaultType : resolved) == this;
    }

    /** The kind of a "type" value (name, any case, or code); null when blank or unknown. */
    public static DataConditionFilterType resolve(Object filterType) {
        if (filterType == null) {
            return null;
        }
        if (filterType instanceof DataConditionFilterType) {
            return (DataConditionFilterType) filterType;
        }
        String text = filterType.toString().trim();
        for (DataConditionFilterType value : values()) {
            // Name and code both match after trimming: "SQL_WHERE" and "2" give sql_where, and " 0
            // " gives condition.
            if (value.name().equalsIgnoreCase(text) || String.valueOf(value.type).equals(text)) {
                return value;
            }
        }
        return null;
    }
}
