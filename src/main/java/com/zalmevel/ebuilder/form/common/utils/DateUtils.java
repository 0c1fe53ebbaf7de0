package com.zalmevel.ebuilder.form.common.utils;

import com.zalmevel.ebuilder.common.util.DateUtil;
import org.apache.commons.lang3.time.FastDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the form service: the current time in the forms the code stores, format checks and the
 * date range a date condition stands for.
 */
public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm:ss (thread safe).
     */
    public static final FastDateFormat f_ymdhms = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Whether the text is a date of exactly this pattern.
     */
    public static boolean isFormatDate(String date, String pattern) {
        if (date == null || pattern == null || date.length() != pattern.length()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String[] getDateRange(String compareType, String value, Integer diff) {
        return getDateRange(compareType, value, diff == null ? 0 : diff.intValue());
    }

    /**
     * The [begin, end] dates (yyyy-MM-dd or as given) of a date condition value: "begin~end" ("*" or empty
     * for an open end), a single date, or a relative period (today, yesterday, tomorrow, thisWeek, lastWeek,
     * nextWeek, thisMonth, lastMonth, nextMonth, thisQuarter, thisYear, lastYear, nextYear, lastDays,
     * nextDays - the last two over diff days). Null stands for an open end.
     */
    public static String[] getDateRange(String compareType, String value, int diff) {
        String[] range = new String[2];
        if (value == null || value.trim().isEmpty()) {
            return range;
        }
        String v = value.trim();
        if (v.contains("~")) {
            String[] parts = v.split("~", -1);
            range[0] = openEnd(parts[0]);
            range[1] = parts.length > 1 ? openEnd(parts[1]) : null;
            return range;
        }
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        switch (v) {
            case "today":
                range[0] = DateUtil.getDate(today);
                range[1] = range[0];
                break;
            case "yesterday":
                range[0] = DateUtil.getDate(today, -1);
                range[1] = range[0];
                break;
            case "tomorrow":
                range[0] = DateUtil.getDate(today, 1);
                range[1] = range[0];
                break;
            case "thisWeek":
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfWeek(today));
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfWeek(today));
                break;
            case "lastWeek":
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfWeek(today), -7);
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfWeek(today), -7);
                break;
            case "nextWeek":
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfWeek(today), 7);
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfWeek(today), 7);
                break;
            case "thisMonth":
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfMonth(today));
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfMonth(today));
                break;
            case "lastMonth":
                cal.add(Calendar.MONTH, -1);
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfMonth(cal.getTime()));
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfMonth(cal.getTime()));
                break;
            case "nextMonth":
                cal.add(Calendar.MONTH, 1);
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfMonth(cal.getTime()));
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfMonth(cal.getTime()));
                break;
            case "thisQuarter":
                range[0] = DateUtil.getDate(DateUtil.getFirstDayOfQuarter(today));
                range[1] = DateUtil.getDate(DateUtil.getLastDayOfQuarter(today));
                break;
            case "thisYear":
                range[0] = DateUtil.getFirstDayOfYear(today);
                range[1] = DateUtil.getLastDayOfYear(today);
                break;
            case "lastYear":
                cal.add(Calendar.YEAR, -1);
                range[0] = DateUtil.getFirstDayOfYear(cal.getTime());
                range[1] = DateUtil.getLastDayOfYear(cal.getTime());
                break;
            case "nextYear":
                cal.add(Calendar.YEAR, 1);
                range[0] = DateUtil.getFirstDayOfYear(cal.getTime());
                range[1] = DateUtil.getLastDayOfYear(cal.getTime());
                break;
            case "lastDays":
                range[0] = DateUtil.getDate(today, -diff);
                range[1] = DateUtil.getDate(today);
                break;
            case "nextDays":
                range[0] = DateUtil.getDate(today);
                range[1] = DateUtil.getDate(today, diff);
                break;
            default:
                range[0] = v;
                break;
        }
        return range;
    }

    private static String openEnd(String part) {
        String p = part == null ? "" : part.trim();
        return p.isEmpty() || "*".equals(p) ? null : p;
    }

    /**
     * The time as yyyy-MM-dd HH:mm:ss, or "" for none.
     */
    public static String getTimestampString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * A time in milliseconds (as text) in the given format; other text is returned as it is.
     */
    public static String timetamp2DateConver(String timestamp, String format) {
        if (timestamp == null || !timestamp.trim().matches("-?\\d+")) {
            return timestamp;
        }
        return new SimpleDateFormat(format).format(new Date(Long.parseLong(timestamp.trim())));
    }
}
