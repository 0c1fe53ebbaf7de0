/*
 * Units for comparing a period with the one before it, looked up by exact constant name.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于标记时间上的比较单位，
 * 如Day代表于时间周期内与前一天做比较。
 */
public enum ComparisonPeriod {

    day,
    week,
    month,
    season,
    year,
    mom,;

    private static final Map<String, ComparisonPeriod> mapping = new HashMap<>();

    static {
        for (ComparisonPeriod value : ComparisonPeriod.values()) {
            mapping.put(value.name(), value);
        }
    }

    /**
     * The lookup is case-sensitive, and an unknown string returns null rather than a default.
     */
    public static ComparisonPeriod from(String value) {
        return mapping.get(value);
    }

}
