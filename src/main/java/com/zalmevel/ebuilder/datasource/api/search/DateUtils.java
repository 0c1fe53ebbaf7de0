/*
 * Date bound helpers for search filters: each returns a new Date at the start or end of its day or
 * second, and passes null through.
 */
package com.zalmevel.ebuilder.datasource.api.search;

import java.util.Calendar;
import java.util.Date;

/**
 * Bounds of the date filters of a search (null stays null).
 */
final class DateUtils {

    private DateUtils() {
    }

    static Date clearTime(Date date) {
        return set(date, 0, 0, 0, 0);
    }

    static Date setTimeToEndOfDay(Date date) {
        return set(date, 23, 59, 59, 999);
    }

    static Date setTimeToStartOfSecond(Date date) {
        return millis(date, 0);
    }

    static Date setTimeToEndOfSecond(Date date) {
        return millis(date, 999);
    }

    /**
     * Uses the default time zone and locale, so a date at 14:35:20.123 becomes 00:00:00.000 or
     * 23:59:59.999 of that local day.
     */
    private static Date set(Date date, int hour, int minute, int second, int millis) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTime();
    }

    /**
     * Only the millisecond field moves: 14:35:20.123 becomes 14:35:20.000 or 14:35:20.999.
     */
    private static Date millis(Date date, int millis) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTime();
    }
}
