package com.zalmevel.ebuilder.form.client.entity.customjavacode.enums;

/**
 * Whether a custom data action returns a value.
 */
public enum DataActionMethodType {
    /**
     * Positions are matched as stored values, so reordering or inserting constants changes what
     * stored text means.
     */
    NO_RETURN,
    RETURN_VALUE;

    /**
     * The type of a stored method type (its name or its position); null when it names none.
     */
    public static DataActionMethodType getMethodType(Object methodType) {
        // The name in any case or the position both match: "1" and "return_value" give
        // RETURN_VALUE. Null becomes "" and matches nothing.
        String s = methodType == null ? "" : String.valueOf(methodType).trim();
        for (DataActionMethodType e : values()) {
            if (e.name().equalsIgnoreCase(s) || String.valueOf(e.ordinal()).equals(s)) {
                return e;
            }
        }
        return null;
    }
}
