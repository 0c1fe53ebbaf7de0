// Stand-in for the platform's i18n date tools: date ranges in the server's zone, as "yyyy-MM-dd" days and
// "yyyy-MM-dd HH:mm:ss" bounds.
package com.zalmevel.common.i18n.tool.config.date.format;

import org.springframework.stereotype.Component;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

@Component
public class DateRangeTransformer {

    /** {first day, last day} of the named range (DateRangeConstant) around today. */
    public String[] getDateRange(String range) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        switch (range) {
            case DateRangeConstant.THISWEEK:
            case DateRangeConstant.LASTWEEK:
                start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                if (DateRangeConstant.LASTWEEK.equals(range)) {
                    start = start.minusWeeks(1);
                }
                end = start.plusDays(6);
                break;
            case DateRangeConstant.THISMONTH:
            case DateRangeConstant.LASTMONTH:
                start = today.withDayOfMonth(1);
                if (DateRangeConstant.LASTMONTH.equals(range)) {
                    start = start.minusMonths(1);
                }
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case DateRangeConstant.THISQUARTER:
            case DateRangeConstant.LASTQUARTER:
                start = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
                if (DateRangeConstant.LASTQUARTER.equals(range)) {
                    start = start.minusMonths(3);
                }
                end = start.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
                break;
            case DateRangeConstant.THISYEAR:
            case DateRangeConstant.LASTYEAR:
                start = today.withDayOfYear(1);
                if (DateRangeConstant.LASTYEAR.equals(range)) {
                    start = start.minusYears(1);
                }
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            default:
                throw new IllegalArgumentException("unknown date range " + range);
        }
        return new String[]{start.toString(), end.toString()};
    }

    /** The start of the given day ("yyyy-MM-dd" or a date-time, whose day is taken). */
    public String getDateRangeAfter(String date) {
        return day(date) + " 00:00:00";
    }

    /** The end of the given day. */
    public String getDateRangeBefore(String date) {
        return day(date) + " 23:59:59";
    }

    private static String day(String date) {
        String d = date == null ? "" : date.trim();
        return d.length() > 10 ? d.substring(0, 10) : d;
    }
}
