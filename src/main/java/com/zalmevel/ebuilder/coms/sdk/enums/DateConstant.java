package com.zalmevel.ebuilder.coms.sdk.enums;

/** Relative date ranges of date filters. */
public enum DateConstant {
    LAST_MONTH, NEXT_MONTH, CURR_SEASON, LAST_YEAR, CURR_YEAR, NEXT_YEAR
}
