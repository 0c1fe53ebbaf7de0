/*
 * Each range is computed from LocalDate.now(), so it follows the server clock and default zone and
 * can change between two calls across midnight. Every branch takes a first day, then derives the
 * last day as the start plus one period minus one day. That keeps month ends right for months of
 * 28 to 31 days.
 */
package com.zalmevel.ebuilder.coms.sdk.enums;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Relative date ranges of date filters; getValue gives "start,end" (yyyy-MM-dd) as of today. */
public enum DateConstant {
    LAST_MONTH, NEXT_MONTH, CURR_SEASON, LAST_YEAR, CURR_YEAR, NEXT_YEAR;

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** The range for the compare function (the range itself for every function). */
    public String getValue(String funcName) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        // CURR_YEAR has no case of its own and takes the default branch, which spans the whole
        // current year.
        switch (this) {
            case LAST_MONTH:
                // For a March today, start is the first of February and end is the first of March
                // minus one day, so February's last day, 28 or 29.
                start = today.minusMonths(1).withDayOfMonth(1);
                end = start.plusMonths(1).minusDays(1);
                break;
            case NEXT_MONTH:
                start = today.plusMonths(1).withDayOfMonth(1);
                end = start.plusMonths(1).minusDays(1);
                break;
            case CURR_SEASON:
                // With integer division the quarter's first month is (m-1)/3*3+1: for August, 7/3
                // = 2, 2*3+1 = 7, July, and the end is three months on minus a day, September 30.
                start = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
                end = start.plusMonths(3).minusDays(1);
                break;
            case LAST_YEAR:
                start = today.minusYears(1).withDayOfYear(1);
                end = start.plusYears(1).minusDays(1);
                break;
            case NEXT_YEAR:
                start = today.plusYears(1).withDayOfYear(1);
                end = start.plusYears(1).minusDays(1);
                break;
            default:
                start = today.withDayOfYear(1);
                end = start.plusYears(1).minusDays(1);
        }
        return start.format(FORMAT) + "," + end.format(FORMAT);
    }
}
