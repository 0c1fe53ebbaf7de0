package com.zalmevel.ebuilder.form.client.entity.customjavacode.enums;

/**
 * When custom code runs for a data change: before or after the change is saved.
 */
public enum DataChangeTriggerMomentEnum {
    /**
     * Lower-case names; lookup compares against name(), so renaming a constant changes what
     * matches.
     */
    before, after;

    /** The moment of the name (any case), or null. */
    public static DataChangeTriggerMomentEnum getTriggerMomentByName(String name) {
        for (DataChangeTriggerMomentEnum e : values()) {
            // equalsIgnoreCase(null) is false, so a null name returns null.
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
