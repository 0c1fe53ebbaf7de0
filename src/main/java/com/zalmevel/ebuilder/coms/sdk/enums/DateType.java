package com.zalmevel.ebuilder.coms.sdk.enums;

/** Date granularity of statistics. */
public enum DateType {
    /**
     * The constant names are lower case, so name() and valueOf use "year", "month" and "day".
     */
    year, month, day
}
