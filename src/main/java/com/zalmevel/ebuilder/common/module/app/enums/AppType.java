package com.zalmevel.ebuilder.common.module.app.enums;

/**
 * Kinds of apps: an ordinary app (1) or a sub app that belongs to a parent app (2).
 */
public enum AppType {
    APP(1),
    SUB_APP(2);

    private final int type;

    AppType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Null or an unknown code gives null rather than an exception, so callers must handle null.
     */
    public static AppType of(Integer type) {
        for (AppType t : values()) {
            if (type != null && t.type == type) {
                return t;
            }
        }
        return null;
    }
}
