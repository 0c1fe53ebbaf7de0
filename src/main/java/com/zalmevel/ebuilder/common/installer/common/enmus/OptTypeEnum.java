package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * What an update import may do with existing data: everything (DEFAULT_TYPE) or everything but updating, deleting,
 * both, or anything.
 */
public enum OptTypeEnum {
    DEFAULT_TYPE("0"),
    NOT_UPDATE("1"),
    NOT_DELETE("2"),
    NOT_UPDATE_DELETE("3"),
    NOT_ALL("4");

    private final String type;

    OptTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** Whether the option (its code or name) is the given one. */
    public static boolean match(Object optType, OptTypeEnum target) {
        // A null option or target never matches.
        if (optType == null || target == null) {
            return false;
        }
        if (optType == target) {
            return true;
        }
        // The option may be the code or the name, trimmed and case-insensitive: " 3 " and
        // "not_update_delete" both match NOT_UPDATE_DELETE.
        String v = String.valueOf(optType).trim();
        return target.type.equals(v) || target.name().equalsIgnoreCase(v);
    }
}
