package com.zalmevel.ebuilder.coms.sdk.enums;

/** Grouping of a date dimension. */
public enum DateGroupType {
    YEAR("year"), SEASON("season"), MONTH("month"), WEEK("week"), DAY("day"),
    singleSeason("singleSeason"), singleMonth("singleMonth"), singleWeek("singleWeek"), singleWeeks("singleWeeks"), singleDay("singleDay");

    private final String value;

    DateGroupType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The group of a config value (name or value, any case); DAY when blank or unknown. */
    public static DateGroupType fromValue(String value) {
        if (value != null) {
            for (DateGroupType type : values()) {
                // Value and name both compare ignoring case, so "singleday" gives singleDay, and
                // "YEAR" and "year" both give YEAR.
                if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        // Null and unknown values give DAY rather than an error.
        return DAY;
    }
}
