/*
 * Stand-in for the platform export-import (ei) library: ConstantEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

/**
 * Named constants (seconds, counts) of export-import, with their default values.
 */
public enum ConstantEnum {
    FIVE_MIN("FIVE_MIN", 300),
    TEN_MIN("TEN_MIN", 600),
    HALF_HOUR("HALF_HOUR", 1800),
    ONE_HOUR("ONE_HOUR", 3600),
    TRY_COUNT_MAX("TRY_COUNT_MAX", 3);

    private final String name;
    private final int value;

    ConstantEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /** Default value of the constant of that name, 0 when there is none. */
    public static int getTypeValue(String name) {
        for (ConstantEnum e : values()) {
            if (e.name.equalsIgnoreCase(name)) {
                return e.value;
            }
        }
        return 0;
    }
}
