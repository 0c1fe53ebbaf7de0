/*
 * Static helpers that build, parse, shift and compare calendar dates and clock times, mostly as
 * strings in fixed patterns such as yyyy-MM-dd, yyyy-MM-dd HH:mm and HH:mm. Parsing goes through
 * parseToDate and parseToDateTime, which return null when a string does not parse; the latter
 * picks its pattern from the string's length. Formatting goes through getDate and the private
 * format, which return an empty string on a null date or a formatting error. The only shared state
 * is a set of per-thread SimpleDateFormat instances for three common patterns, created on first
 * use in each thread by init(). Range helpers return "start,end" strings, and the minute and hour
 * enumerators step one minute at a time until the formatted value equals the end string.
 */
package com.zalmevel.ebuilder.common.util;

import com.zalmevel.common.i18n.label.SystemEnv;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时间处理
 * 
 */
public class DateUtil {

    public static final String FORMAT_TIME_STAMP = "yyyyMMddHHmmssSSS";

    /**
     * initSimpleDateFormat matches patterns by string equality, so FORMAT_FULL, FORMAT and
     * FORMAT_DATE use the per-thread cached formatters, while the other constants get a new
     * formatter on each call.
     */
    public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_YEAR = "yyyy";
    public static final String FORMAT_YEAR_MONTH = "yyyy-MM";
    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_FULLTIME = "HH:mm:ss";

    private static Logger logger = LoggerFactory.getLogger(DateUtil.class);

    /**
     * Weekday offsets count Monday as 1 and Sunday as 7. With flag 0 the result is a Monday and
     * with flag 1 a Sunday; weekDiff moves back that many whole weeks. Example: on a Wednesday
     * (week 3) with (1, 0, 1), diff = 1 - 3 - 7 = -9, which is last week's Monday. With (1, 1, 1),
     * diff = 7 - 3 - 7 = -3, which is last week's Sunday.
     */
    public static String getFromToDate(SimpleDateFormat sdf, Date date, int beforeAfter, int beforeAfterFlag, int weekDiff) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 获得当前是哪一天
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar numbers Sunday as 1, so after subtracting one Sunday becomes 0; remapping it to
        // 7 numbers Monday through Sunday as 1 to 7.
        if (week == 0) {
            week = 7;
        }
        // 当前时间 - 上一周/下一周 [A]
        int diff = beforeAfterFlag == 0 ? 1 - week : 7 - week;
        // 当前时间 - 上一周/下一周 - [A * 几周之后] [B / before: (1 - week - ((beforeAfter - 1 + weekDiff) * 7)) = [A] - ((beforeAfter - 1 + weekDiff) * 7)] [B / after: (7 - week - (weekDiff * 7)) = [A] - (weekDiff * 7)]
        diff = beforeAfterFlag == 0 ? diff - ((beforeAfter - 1 + weekDiff) * 7) : diff - (weekDiff * 7);

        // [B]
        calendar.add(Calendar.DAY_OF_MONTH, diff);
        return sdf.format(calendar.getTime());
    }

    /**
     * 获得上周的开始时间及结束时间
     *
     */
    public static String getLastWeek() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // 上一周开始时间 [0为开始，1为结束]
        String beforeDate = getFromToDate(sdf, new Date(), 1, 0, 1);
        // 上一周结束时间
        String afterDate = getFromToDate(sdf, new Date(), 1, 1, 1);
        // Both ends are yyyy-MM-dd and are joined by a comma, with the Monday first and the Sunday
        // second.
        return beforeDate + "," + afterDate;
    }

    /**
     * 获得下周的开始时间及结束时间
     *
     */

    public static String getNextWeek() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A weekDiff of -1 moves forward one week. On a Wednesday: Monday diff = 1 - 3 - (1 - 1 -
        // 1) * 7 = 5 and Sunday diff = 7 - 3 + 7 = 11, giving next week's Monday and Sunday.
        return getFromToDate(sdf, new Date(), 1, 0, -1) + "," + getFromToDate(sdf, new Date(), 1, 1, -1);
    }

    public static String getCurrentYear() {
        Timestamp timestamp = null;
        String currentyear = "";// 当前年份
        java.util.Date newdate = new java.util.Date();
        long datetime = newdate.getTime();
        timestamp = new Timestamp(datetime);
        // Timestamp.toString starts with the four-digit year in the default time zone, so the
        // first four characters are the current year.
        currentyear = timestamp.toString().substring(0, 4);
        return currentyear;
    }

    public static String getCurrentMonth() {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String curmonth = sdf.format(today.getTime()); // 当前月
        return curmonth;
    }

    public static String monthMove(String date, int len) {
        // The default yyyy-MM pattern moves whole months, e.g. ("2024-11", 3) returns "2025-02".
        return monthMove(date, len, "yyyy-MM");
    }

    public static String monthMove(String date, int len, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Calendar cal = Calendar.getInstance();
            // If the string does not parse, the catch returns the input unchanged. With a day
            // field, Calendar.add clamps to the end of the target month, so ("2024-01-31", 1,
            // "yyyy-MM-dd") gives "2024-02-29".
            cal.setTime(sdf.parse(date));
            cal.add(Calendar.MONTH, len);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    public static String curQuarterMove(int n) {
        try {
            Calendar cal = Calendar.getInstance();
            // The move is applied to today before the quarter is chosen, so n = -1 in February
            // lands in November of the previous year and returns that year's fourth quarter.
            cal.add(Calendar.MONTH, n * 3);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 0 to 2 is January to March, 3 to 5 is April to
            // June, and so on. Example: today in May 2024 with n = 0 gives month 4 and returns
            // "2024-04-01,2024-06-30".
            if (2 >= month) {
                return year + "-01-01," + year + "-03-31";
            } else if (5 >= month) {
                return year + "-04-01," + year + "-06-30";
            } else if (8 >= month) {
                return year + "-07-01," + year + "-09-30";
            } else {
                return year + "-10-01," + year + "-12-31";
            }
        } catch (Exception e) {
            // The fallback is a single yyyy-MM-dd date, not a "start,end" pair.
            return DateUtil.getCurrDate();

        }
    }

    public static String currHalfYearMove(int n) {
        try {
            Calendar cal = Calendar.getInstance();
            // Each step of n is six months. Example: in October 2024 with n = -1 the month becomes
            // April 2024 (index 3), so the first half of 2024 is returned.
            cal.add(Calendar.MONTH, n * 6);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            if (5 >= month) {
                return year + "-01-01," + year + "-06-30";
            } else {
                return year + "-07-01," + year + "-12-31";
            }
        } catch (Exception e) {
            return DateUtil.getCurrDate();

        }

    }

    public static String dayMove(String date, int len) {
        // Only yyyy-MM-dd strings are accepted; anything else falls into the catch and is returned
        // as given. Example: ("2024-03-01", -1) gives "2024-02-29".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(date));
            cal.add(Calendar.DATE, len);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    public static String getSeasonStart(int season) {
        return getSeasonStart(season, 0);
    }

    public static String getSeasonStart(int season, int offsetYear) {
        String[][] array = { { "01", "02", "03" }, { "04", "05", "06" }, { "07", "08", "09" }, { "10", "11", "12" } };
        // Valid seasons are 1 to 4; any other value makes season - 1 an index outside the array
        // and throws ArrayIndexOutOfBoundsException. Example: season 3 in 2024 gives "2024-07-01".
        String start_month = array[season - 1][0];
        String year = String.valueOf(Util.getIntValue(getCurrentYear()) + offsetYear);
        String date = year + "-" + start_month + "-" + "01";
        return date;
    }

    public static String getSeasonEnd(int season) {
        return getSeasonEnd(season, 0);
    }

    /**
     * 季度最后一天
     *
     */
    public static String getSeasonEnd(int season, int offsetYear) {
        String[][] array = { { "01", "02", "03" }, { "04", "05", "06" }, { "07", "08", "09" }, { "10", "11", "12" } };
        String end_month = array[season - 1][2];
        String year = String.valueOf(Util.getIntValue(getCurrentYear()) + offsetYear);
        String month = year + "-" + end_month;
        // Reaches the last day by going to the first of the following month and stepping back one
        // day, which handles month length and year rollover. Example: season 4 of 2024 gives
        // "2024-12", then monthMove gives "2025-01-01", and dayMove(-1) gives "2024-12-31".
        String lastmonth = monthMove(month, 1) + "-01";
        String enddate = dayMove(lastmonth, -1);
        return enddate;
    }

    public static String getCurrDate() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getTomorrow() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return sdf.format(calendar.getTime());
    }

    public static String getCurrTime() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

    public static String getCurrQuarter() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        int currentMonth = c.get(Calendar.MONTH) + 1;
        // Maps months 1 to 12 onto quarters 1 to 4. Example: August gives (8 - 1) / 3 + 1 = 3.
        return String.valueOf((currentMonth - 1) / 3 + 1);
    }

    public static String getCurrShortTime() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String getCurrDateTime() {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 根据指定格式化获取日期时间
     *
     */
    public static String getCurrDateWithPattern(String pattern) {
        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String getDate(Date date) {
        return getDate(date, "yyyy-MM-dd");
    }

    public static String getDate(String date) {
        return getDate(date, 0);
    }

    public static String getDate(String date, int d) {
        // The string must be yyyy-MM-dd. If it does not parse, the null date makes the
        // four-argument getDate return "".
        return getDate(parseToDate(date), d, "yyyy-MM-dd");
    }

    public static String formatDate(String date, String format) {
        // The input pattern is chosen from its length by parseToDateTime, e.g. a 19-character
        // "2024-01-05 10:30:00" is read with seconds and then written in the requested format.
        return getDate(parseToDateTime(date), 0, format);
    }

    public static String getDate(Date date, int d) {
        return getDate(date, d, "yyyy-MM-dd");
    }

    public static String getFullDate() {
        return getFullDate(getToday());
    }

    public static String getFullDate(Date date) {
        return getDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDate(Date date, int offset, String format) {
        return getDate(date, offset, format, false);
    }

    public static String getDate(Date date, int offset, String format, boolean isEnd) {
        if (date == null) {
            return "";
        }
        //处理format格式不正确情况
        format = StringUtil.isNull(StringUtil.vString(format)) ? "yyyy-MM-dd" : format;
        Calendar cal = getCalendar(date);
        // 加天数
        cal = addDay(cal, offset);

        // The 23:59:59 end-of-day time is applied only when the output shows hours, because a
        // date-only format would hide it anyway. Milliseconds are left as they were.
        if (isEnd && format.contains("HH")) {
            // 设置为当天结束时间
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        return getDate(cal.getTime(), format);
    }

    public static String getDateTime() {
        return getDateTime(getToday());
    }

    public static String getDateTime(Date date) {
        return getDate(date, "yyyy-MM-dd HH:mm");
    }

    public static String getDate(Date date, String format) {
        // Goes through format(), so the three cached patterns reuse this thread's formatter and
        // errors become "".
        return format(date, format);
    }

    public static String getDate(Timestamp date, String format) {
        return format(date, format);
    }

    public static Calendar getCalendar() {
        // Calendars built in this class mostly use Locale.CHINA. The week helpers below set the
        // first day of the week themselves where they need it.
        return Calendar.getInstance(Locale.CHINA);
    }

    public static String getCalendarDate(Calendar cal) {
        return cal == null ? "" : DateUtil.getDate(cal.getTime());
    }

    public static String getCalendarDateTime(Calendar cal) {
        return cal == null ? "" : DateUtil.getDateTime(cal.getTime());
    }

    public static String getCalendarDate(Calendar cal, String format) {
        return cal == null ? "" : DateUtil.getDate(cal.getTime(), format);
    }

    public static String getYear() {
        return getYear(DateUtil.getCalendar());
    }

    public static String getMonth() {
        return getMonth(DateUtil.getCalendar());
    }

    public static String getDate() {
        return getDate(DateUtil.getCalendar());
    }

    public static String getYear(Calendar cal) {
        return StringUtil.vString(cal.get(Calendar.YEAR));
    }

    public static String getMonth(Calendar cal) {
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12.
        return StringUtil.vString(cal.get(Calendar.MONTH) + 1);
    }

    public static String getDate(Calendar cal) {
        return StringUtil.vString(cal.get(Calendar.DATE));
    }

    public static String geCalendartDate(String date) {
        return DateUtil.getDate(DateUtil.getCalendar(date));
    }

    public static String geCalendartDate(Date date) {
        return DateUtil.getDate(DateUtil.getCalendar(date));
    }

    private static ConcurrentHashMap<String, String> htDate1 = new ConcurrentHashMap<String, String>();

    /**
     * Formatting errors, including an invalid pattern rejected by the SimpleDateFormat
     * constructor, are logged and yield an empty string instead of propagating.
     */
    private static String format(Object date, String format) {
        String sdate = new String();

        try {
            SimpleDateFormat df = initSimpleDateFormat(format);

            sdate = df.format(date);
        } catch (Exception e) {
            logger.error("err", e);
        }

        return sdate;
    }

    public static Date getToday() {
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(new Date());

        return gc.getTime();
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String getCurrentDate() {
        return getDate(getToday());
    }

    public static String getYesterday() {
        return getTDate(-1);
    }

    public static String getTDate(int c) {
        Calendar cal = DateUtil.getCalendar();

        cal = addDay(cal, c);

        return DateUtil.getCalendarDate(cal);
    }

    public static Date parseToDate(String sDate) {
        return parseToDate(sDate, "yyyy-MM-dd");
    }

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread keeps its own instance for the
     * three most used patterns rather than sharing one.
     */
    private static ThreadLocal<SimpleDateFormat> fullLocal = new ThreadLocal<SimpleDateFormat>();
    private static ThreadLocal<SimpleDateFormat> dateLocal = new ThreadLocal<SimpleDateFormat>();
    private static ThreadLocal<SimpleDateFormat> fmtLocal = new ThreadLocal<SimpleDateFormat>();
    private static ThreadLocal<Boolean> initLocal = new ThreadLocal<Boolean>();

    private static void init() {
        // initLocal marks that this thread's three formatters exist, so they are created once per
        // thread; every cached lookup must call init() first.
        if (initLocal.get() != null && initLocal.get()) {
            return;
        }
        initLocal.set(true);
        fullLocal.set(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        dateLocal.set(new SimpleDateFormat("yyyy-MM-dd"));
        fmtLocal.set(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
    }

    private static SimpleDateFormat initSimpleDateFormat(String pattern) {
        init();
        if ("yyyy-MM-dd HH:mm:ss".equals(pattern)) {
            return fullLocal.get();
        } else if ("yyyy-MM-dd HH:mm".equals(pattern)) {
            return fmtLocal.get();
        } else if ("yyyy-MM-dd".equals(pattern)) {
            return dateLocal.get();
        } else {
            // Any other pattern gets a fresh formatter per call, so nothing is cached for it.
            return new SimpleDateFormat(pattern);
        }
    }

    /**
     * 根据pattern解析日期
     *
     */
    public static Date parseToDate(String sDate, String pattern) {
        Date date = null;
        try {
            SimpleDateFormat sf = initSimpleDateFormat(pattern);
            // Only ParseException is caught; exceptions from an invalid pattern still propagate.
            // The formatter is lenient and stops at the end of the pattern, so "2024-13-01" parses
            // as 2025-01-01 and "2024-01-05 10:00" parses with yyyy-MM-dd as 2024-01-05.
            date = sf.parse(sDate);
        } catch (ParseException e) {
            // 转换失败，返回null
        }

        return date;
    }

    public static Date parseToDateTime(String sDate) {
        // The pattern is chosen only by length, and a null string throws NullPointerException
        // here. Example: "10:30" (5 characters) is read as HH:mm and gives 10:30 on 1970-01-01 in
        // the default time zone.
        switch (sDate.length()) {
        case 5:
            return parseToDate(sDate, "HH:mm");
        case 8:
            return parseToDate(sDate, "HH:mm:ss");
        case 4:
            return parseToDate(sDate, "yyyy");
        case 7:
            return parseToDate(sDate, "yyyy-MM");
        case 10:
            return parseToDate(sDate, "yyyy-MM-dd");
        case 19:
            return parseToDate(sDate, "yyyy-MM-dd HH:mm:ss");
        default:
            // Length 16 and every length not listed above use yyyy-MM-dd HH:mm. A 21-character
            // "2024-01-05 10:30:00.0" therefore parses to 10:30, and the trailing seconds are
            // ignored.
            return parseToDate(sDate, "yyyy-MM-dd HH:mm");
        }
    }

    public static Calendar getCalendar(String datetime) {
        return getCalendar(parseToDateTime(datetime));
    }

    public static Calendar getCalendar(Date datetime) {
        if (datetime == null) {
            // A null date, such as a failed parse from getCalendar(String), is passed on as a null
            // calendar, and callers test for it.
            return null;
        }

        Calendar cal = Calendar.getInstance(Locale.CHINA);

        cal.setTime(datetime);

        return cal;
    }

    /**
     * Mutates and returns the calendar it was given; it does not check for null, unlike addDay.
     */
    public static Calendar addMinute(Calendar cal, int param) {
        cal.add(Calendar.MINUTE, param);

        return cal;
    }

    /**
     * A string that does not parse gives null. Otherwise the result is always yyyy-MM-dd HH:mm, so
     * seconds in the input are dropped from the output.
     */
    public static String addMinute(String datetime, int param) {
        Calendar cal = getCalendar(datetime);
        if (cal == null) {
            return null;
        }
        cal.add(Calendar.MINUTE, param);

        return getCalendarDateTime(cal);
    }

    public static String addSecond(String datetime, int param) {
        Calendar cal = getCalendar(datetime);
        if (cal == null) {
            return null;
        }
        cal.add(Calendar.SECOND, param);

        return getCalendarDateTime(cal);
    }

    /**
     * Null-safe: a null calendar is returned as null without change, which lets getDate and
     * addDate pass on unparsed input.
     */
    public static Calendar addDay(Calendar cal, int param) {
        if (cal != null) {
            cal.add(Calendar.DAY_OF_MONTH, param);
        }

        return cal;
    }

    /**
     * Like addMinute, this changes the caller's calendar and has no null check.
     */
    public static Calendar addMonth(Calendar cal, int param) {
        cal.add(Calendar.MONTH, param);

        return cal;
    }

    public static Calendar addYear(Calendar cal, int param) {
        cal.add(Calendar.YEAR, param);

        return cal;
    }

    public static String addDate(String date, int param) {
        // The input is parsed by length, so "2024-01-31 10:00" with 1 gives "2024-02-01". The
        // output is always date-only, and an unparsable input gives "".
        Calendar cal = addDay(DateUtil.getCalendar(date), param);

        return cal != null ? DateUtil.getDate(cal.getTime()) : "";
    }

    public static String getFirstDayOfYear() {
        return getFirstDayOfYear(getToday());
    }

    public static String getFirstDayOfYear(Date date) {
        Calendar cal = getCalendar(date);
        // Month 0 and day 1 give January 1 of the same year; the time of day is kept but is not
        // shown in the output.
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, 1);

        return getDate(cal.getTime());
    }

    public static String getLastDayOfYear() {
        return getLastDayOfYear(getToday());
    }

    public static String getLastDayOfYear(Date date) {
        Calendar cal = getCalendar(date);
        // The lenient calendar reads month 12 as January of the next year, and day 0 as the day
        // before its first. Example: 2024-05-10 gives January 2025, then day 0 gives "2024-12-31".
        cal.set(Calendar.MONTH, 12);
        cal.set(Calendar.DATE, 0);

        return getDate(cal.getTime());
    }

    public static int getWeekOfYear(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // Weeks start on Monday, and week 1 is the first full Monday-to-Sunday week of the year.
        // Days before that belong to the last week of the previous year, so 2023-01-01 (a Sunday)
        // does not count as week 1.
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    public static Calendar getFirstWeekCalendar(Date time) {
        Calendar cal = getCalendar(time);
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
        // DAY_OF_WEEK is 1 on Sunday. Stepping back to Saturday keeps Sunday in the week that ends
        // on it; otherwise Monday minus Sunday would add one day and give the following Monday.
        if (1 == dayWeek) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK values do not depend on the first-day setting, so this adds MONDAY (2) minus
        // the current value. Example: Sunday 2024-01-07 is first moved to Saturday (7), then 2 - 7
        // = -5 gives Monday 2024-01-01.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);

        return cal;
    }

    public static Date getFirstWeekDate(Date time) {
        Calendar cal = getFirstWeekCalendar(time);

        return cal.getTime();
    }

    public static String getFirstWeekDateToString(Date time) {
        return getDate(getFirstWeekDate(time));
    }

    public static Date getLastWeekDate(Date time) {
        Calendar cal = getFirstWeekCalendar(time);
        // Monday plus six days is the Sunday that ends the same week, not a day of the previous
        // week.
        cal.add(Calendar.DAY_OF_MONTH, 6);

        return cal.getTime();
    }

    public static String getLastWeekDateToString(Date time) {
        return getDate(getLastWeekDate(time));
    }

    public static Date getFirstDayOfMonth() {
        return getFirstDayOfMonth(getToday());
    }

    public static String getFirstDayOfMonthStr() {
        return getDate(getFirstDayOfMonth());
    }

    public static String getLastDayOfMonthStr() {
        return getDate(getLastDayOfMonth());
    }

    public static Date getLastDayOfMonth() {
        return getLastDayOfMonth(getToday());
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar c = getCalendar(date);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        // Subtracting day-of-month minus one lands on the 1st, e.g. the 15th minus 14 days, and
        // keeps the time of day.
        c.add(Calendar.DAY_OF_MONTH, -dom + 1);

        return c.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar c = getCalendar(date);
        // Adding a month clamps the day, and subtracting the new day-of-month then gives the last
        // day of the original month. Example: 2024-01-31 becomes 2024-02-29, then 29 days back
        // gives 2024-01-31; 2024-03-15 becomes 04-15, then 15 days back gives 03-31.
        c.add(Calendar.MONTH, 1);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DAY_OF_MONTH, -dom);

        return c.getTime();
    }

    public static String getFirstDayOfMonthToString() {
        return getFirstDayOfMonthToString(getToday());
    }

    public static String getFirstDayOfMonthToString(Date date) {
        return getDate(getFirstDayOfMonth(date));
    }

    public static String getLastDayOfMonthToString() {
        return getLastDayOfMonthToString(getToday());
    }

    public static String getLastDayOfMonthToString(Date date) {
        return getDate(getLastDayOfMonth(date));
    }

    public static String getFirstDayOfWeek() {
        return getFirstDayOfWeek(getCurrentDate());
    }

    public static String getFirstDayOfWeek(String date) {
        return getDate(getFirstDayOfWeek(parseToDate(date)));
    }

    public static Date getFirstDayOfWeek(Date date) {
        Calendar cal = getFirstWeekCalendar(date);

        return cal.getTime();
    }

    public static String getLastDayOfWeek() {
        return getLastDayOfWeek(getCurrentDate());
    }

    public static String getLastDayOfWeek(String date) {
        return getDate(getLastDayOfWeek(parseToDate(date)));
    }

    public static Date getLastDayOfWeek(Date date) {
        Calendar cal = getFirstWeekCalendar(date);
        cal.add(Calendar.DAY_OF_MONTH, 6);

        return cal.getTime();
    }

    public static String getFirstDayOfQuarter() {
        return getFirstDayOfQuarter(getCurrentDate());
    }

    public static String getFirstDayOfQuarter(String date) {
        return getDate(getFirstDayOfQuarter(parseToDate(date)));
    }

    public static Date getFirstDayOfQuarter(Date date) {
        Calendar c = getCalendar(date);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        // Sets the first month of the quarter, with zero-based months 0, 3, 6 and 9. The fields
        // are applied together at getTime(), so the day set to 1 below takes effect before a day
        // like 31 could roll over into the next month.
        if ((currentMonth >= 1) && (currentMonth <= 3)) {
            c.set(Calendar.MONTH, 0);
        } else if ((currentMonth >= 4) && (currentMonth <= 6)) {
            c.set(Calendar.MONTH, 3);
        } else if ((currentMonth >= 7) && (currentMonth <= 9)) {
            c.set(Calendar.MONTH, 6);
        } else if ((currentMonth >= 10) && (currentMonth <= 12)) {
            c.set(Calendar.MONTH, 9);
        }
        c.set(Calendar.DATE, 1);

        return c.getTime();
    }

    public static String getLastDayOfQuarter() {
        return getLastDayOfQuarter(getCurrentDate());
    }

    public static String getLastDayOfQuarter(String date) {
        return getDate(getLastDayOfQuarter(parseToDate(date)));
    }

    public static Date getLastDayOfQuarter(Date date) {
        Calendar c = getCalendar(date);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        // Quarter ends have fixed lengths (March 31, June 30, September 30, December 31), so the
        // month and day are set directly and the time of day is kept.
        if ((currentMonth >= 1) && (currentMonth <= 3)) {
            c.set(Calendar.MONTH, 2);
            c.set(Calendar.DATE, 31);
        } else if ((currentMonth >= 4) && (currentMonth <= 6)) {
            c.set(Calendar.MONTH, 5);
            c.set(Calendar.DATE, 30);
        } else if ((currentMonth >= 7) && (currentMonth <= 9)) {
            c.set(Calendar.MONTH, 8);
            c.set(Calendar.DATE, 30);
        } else if ((currentMonth >= 10) && (currentMonth <= 12)) {
            c.set(Calendar.MONTH, 11);
            c.set(Calendar.DATE, 31);
        }

        return c.getTime();
    }

    public static String getFirstDayOfYear(String date) {
        return getDate(getFirstDayOfYear(parseToDate(date)));
    }

    public static String getLastDayOfYear(String date) {
        return getDate(getLastDayOfYear(parseToDate(date)));
    }

    public static String getFirstDayOfMonth(String date) {
        return getDate(getFirstDayOfMonth(parseToDate(date)));
    }

    public static String getLastDayOfMonth(String date) {
        return getDate(getLastDayOfMonth(parseToDate(date)));
    }

    public static int compDate(String s1, String s2) {
        return compDate(parseToDateTime(s1), parseToDateTime(s2));
    }

    public static int compDate(Date d1, Date d2) {
        if ((d1 == null) || (d2 == null)) {
            return -1;
        }

        // Whole days from d1 to d2, truncated toward zero, so d2 before d1 gives a negative count.
        // Example: 2024-01-01 00:00 to 2024-01-02 23:00 is 47 hours and gives 1. A null on either
        // side gives -1.
        return (int) (((d2.getTime() - d1.getTime()) / 3600L / 24L / 1000L));
    }

    /**
     * 获取两个日期间相差的天数
     *
     */
    public static int dayDiff(String startDate, String endDate) {
        startDate = StringUtil.vString(startDate);
        endDate = StringUtil.vString(endDate);
        // Both strings must have at least 10 characters; otherwise the result is 0.
        if (StringUtil.isNull(startDate, endDate) || (startDate.length() < 10) || (endDate.length() < 10)) {
            return 0;
        }

        // The sign factor cancels the sign of compDate when start is later, so the count comes out
        // positive either way. Example: ("2024-01-10", "2024-01-01") gives compDate -9 times -1,
        // which is 9. An unparsable string makes compDate return -1 before the sign is applied.
        return ((startDate.compareTo(endDate) > 0) ? -1 : 1) * compDate(startDate, endDate);
    }

    public static boolean isInDateRange(String curDate, String startDate, String endDate) {
        return isInDateRange(parseToDateTime(curDate), parseToDateTime(startDate), parseToDateTime(endDate));
    }

    public static boolean isInDateRange(Date curDate, Date startDate, Date endDate) {
        // The start is inclusive and must be present. A null end leaves the range open, and a date
        // equal to the end still counts as inside.
        if ((startDate == null) || (curDate == null) || (curDate.compareTo(startDate) < 0)) {
            return false;
        }
        if ((endDate == null) || (curDate.compareTo(endDate) <= 0)) {
            return true;
        }
        return false;
    }

    /**
     * 计算两个日期的相差的秒数
     *
     */
    public static long timeInterval(String fromdatetime, String todatetime) {
        long value = 0;
        try {
            Calendar fromcalendar = getCalendar(fromdatetime);
            Calendar tocalendar = getCalendar(todatetime);
            if ((fromcalendar == null) || (tocalendar == null)) {
                return 0;
            }

            // The difference is in whole seconds from the first to the second argument, truncated
            // toward zero. Either string failing to parse gives 0.
            value = (tocalendar.getTime().getTime() - fromcalendar.getTime().getTime()) / 1000;
        } catch (Exception e) {
        }
        return value;
    }

    public static int totalTime(String startTime, String endTime, Map<String, Date> map) {
        boolean goOn = true;
        String thisDate = DateUtil.getCurrentDate();
        Date curDate = null;
        Calendar cal = null;
        int size = 0;

        // The guard compares the strings as text before truncation, so both must be zero-padded
        // HH:mm or longer, such as HH:mm:ss.
        if (StringUtil.isNull(startTime, endTime) || (startTime.compareTo(endTime) >= 0)) {
            return 0;
        }

        if (startTime.length() > 5) {
            startTime = startTime.substring(0, 5);
        }

        if (endTime.length() > 5) {
            endTime = endTime.substring(0, 5);
        }

        String curTime = startTime;
        // Records each minute from startTime up to but not including endTime, keyed by HH:mm, and
        // counts them. Example: "09:00" to "09:03" puts 09:00, 09:01 and 09:02 and returns 3. The
        // loop ends only when a formatted minute equals endTime exactly.
        while (goOn) {
            // The combined string has 16 characters, so parseToDateTime reads it with yyyy-MM-dd
            // HH:mm on today's date.
            curDate = DateUtil.parseToDateTime(thisDate + " " + curTime);
            size++;
            map.put(curTime, curDate);
            cal = DateUtil.getCalendar(curDate);
            cal = DateUtil.addMinute(cal, 1);
            curTime = DateUtil.getDate(cal.getTime(), DateUtil.FORMAT_TIME);
            if (curTime.equals(endTime)) {
                goOn = false;
            }

        }
        return size;
    }

    /**
     * 根据起止时间，返回小时数
     *
     */
    public static Integer[] getHours(final String startTime, String endTime) {
        boolean goOn = true;
        String thisDate = DateUtil.getCurrentDate();
        String curTime = startTime;
        Date curDate = null;
        Calendar cal = null;
        int hour = 0;
        List<Integer> list = new ArrayList<Integer>();
        // Only endTime is cut to HH:mm. A longer startTime is parsed once with its seconds, and
        // after the first step it becomes HH:mm.
        if (endTime != null && endTime.length() > 5) {
            endTime = endTime.substring(0, 5);
        }
        if (StringUtil.isNull(startTime, endTime) || (startTime.compareTo(endTime) >= 0)) {
            return new Integer[list.size()];
        }

        while (goOn) {
            curDate = DateUtil.parseToDateTime(thisDate + " " + curTime);
            cal = DateUtil.getCalendar(curDate);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            // Collects each distinct hour touched by the minutes from start up to but not
            // including end. Example: "09:30" to "11:00" gives [9, 10].
            if (!list.contains(hour) && !curTime.equals(endTime)) {
                list.add(hour);
            }
            cal = DateUtil.addMinute(cal, 1);
            curTime = DateUtil.getDate(cal.getTime(), DateUtil.FORMAT_TIME);
            if (curTime.equals(endTime)) {
                goOn = false;
            }

        }
        return list.toArray(new Integer[list.size()]);
    }

    /**
     * 根据起止时间返回所有的分钟，支持隔夜 startTime:13:00 endTime:14:00 startTime:22:15
     * endTime:06:00
     *
     */
    public static String[] getTimeMinutes(String startTime, String endTime) {
        String thisDate = DateUtil.getCurrentDate();
        String nextDate = DateUtil.addDate(thisDate, 1);
        // An end that sorts before the start is taken to be on the next day. Example: 22:15 to
        // 06:00 runs from today 22:15 to tomorrow 06:00. Equal times give an empty array because
        // getDateMinutes rejects them.
        return getDateMinutes(thisDate + " " + startTime, (((startTime.compareTo(endTime) > 0) ? nextDate : thisDate)) + " " + endTime);
    }

    /**
     * 根据起止日期返回所有的分钟
     *
     */
    public static String[] getDateMinutes(String startDate, String endDate) {
        boolean goOn = true;
        Date curDate = null;
        Calendar cal = null;
        List<String> list = new ArrayList<String>();
        // The order check runs on the full strings, before they are cut to yyyy-MM-dd HH:mm.
        if (StringUtil.isNull(startDate, endDate) || (startDate.compareTo(endDate) >= 0)) {
            return new String[list.size()];
        }

        if (startDate.length() > 16) {
            startDate = startDate.substring(0, 16);
        }

        if (endDate.length() > 16) {
            endDate = endDate.substring(0, 16);
        }
        if ((DateUtil.parseToDateTime(startDate) == null) || (DateUtil.parseToDateTime(endDate) == null)) {
            return new String[list.size()];
        }

        String curTime = startDate;
        // Each step is one minute, and each value after the first is formatted as yyyy-MM-dd
        // HH:mm. Because the loop stops only when that text equals endDate, endDate must be in
        // that form. Example: 2024-01-01 23:58 to 2024-01-02 00:01 gives 23:58, 23:59 and 00:00.
        while (goOn) {
            curDate = DateUtil.parseToDateTime(curTime);
            cal = DateUtil.getCalendar(curDate);
            if (!list.contains(curTime) && !curTime.equals(endDate)) {
                list.add(curTime);
            }
            cal = DateUtil.addMinute(cal, 1);
            curTime = DateUtil.getDateTime(cal.getTime());
            if (curTime.equals(endDate)) {
                goOn = false;
            }

        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 取得星期（星期一:1 ~ 星期天:7）
     *
     */
    public static int getWeek(String date) {
        return getWeek(parseToDate(date));
    }

    public static int getWeek(Date date) {
        // The anchor date itself yields 1, and each later day counts up modulo 7. The length of
        // one day is measured by parsing two consecutive dates in the default time zone.
        Date d = parseToDate("1973-01-01");
        Date dd = parseToDate("1973-01-02");
        long oneDayTime = dd.getTime() - d.getTime();
        long weekTime = oneDayTime * 7;
        long count = date.getTime() - d.getTime();
        // For dates before the anchor the remainder is negative, so the result is 0 or below
        // instead of 1 to 7.
        long many = count % weekTime;
        return (int) (many / oneDayTime) + 1;
    }

    /**
     * 根据指定的时间取得月份内星期的总数
     *
     */
    public static int countWeekOfMonth(String date) {
        return countWeekOfMonth(parseToDate(date));
    }

    /**
     * 根据指定的时间取得月份内星期的总数
     *
     */
    public static int countWeekOfMonth(Date date) {
        return countWeekOfMonth(date, 1);
    }

    /**
     * 根据指定的时间取得月份内星期的总数
     *
     */
    public static int countWeekOfMonth(Date date, int firstDay) {
        Calendar c = getCalendar(date);
        // firstDay is a Calendar day constant, so the default of 1 starts weeks on Sunday. The
        // count is the number of calendar weeks the month spans under that setting.
        c.setFirstDayOfWeek(firstDay);

        return c.getActualMaximum(Calendar.WEEK_OF_MONTH);
    }

    public static int countDayOfMonth(String date) {
        return countDayOfMonth(parseToDate(date));
    }

    public static int countDayOfMonth(Date date) {
        Calendar c = getCalendar(date);
        c.setFirstDayOfWeek(Calendar.MONDAY);

        // This is the length of the month, e.g. 29 for any date in February 2024; the
        // first-day-of-week setting does not affect it.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static List<Date> toDateList(String startDate, String endDate) {
        List<Date> list = new ArrayList<Date>();
        // The strings are compared as text, so both must be zero-padded yyyy-MM-dd for the order
        // check to match calendar order.
        if (StringUtil.isNull(startDate, endDate) || (endDate.compareTo(startDate) < 0)) {
            return list;
        }

        boolean isEnd = false;
        Calendar cal = DateUtil.getCalendar();
        String date = startDate;
        // Both ends are included and each date is midnight. The flag is set before the last add,
        // so endDate itself is in the list. Example: 2024-02-28 to 2024-03-01 gives three dates.
        // Each next date is formatted as yyyy-MM-dd, so the loop stops only if endDate has that
        // form.
        while (!isEnd) {
            if (date.equals(endDate)) {
                isEnd = true;
            }
            cal.setTime(DateUtil.parseToDate(date));
            list.add(cal.getTime());
            date = DateUtil.getDate(cal.getTime(), 1);
        }
        return list;
    }

    /**
     * 时间戳转换时间
     *
     */
    public static String stampToTime(String s) {
        // s is epoch milliseconds. Only the HH:mm:ss time of day is returned, and a non-numeric s
        // throws NumberFormatException.
        return DateUtil.getDate(new Date(new Long(s)), DateUtil.FORMAT_FULLTIME);
    }

    /**
     * 判断时间是否在时间段内
     *
     */
    public static boolean isInDateTimeRange(String curDateTime, String startDateTime, String endDateTime) {
        // A positive interval from cur to start means the start is later than cur, so cur is
        // outside. Both ends are inclusive, and a null end leaves the range open. An unparsable
        // start or end gives interval 0, which passes its check.
        if ((curDateTime == null) || (startDateTime == null) || (timeInterval(curDateTime, startDateTime) > 0)) {
            return false;
        }
        if ((endDateTime == null) || (timeInterval(curDateTime, endDateTime) >= 0)) {
            return true;
        }
        return false;
    }

    /**
     * 取得当前日期的日
     *
     */
    public static int geDayOfMonth(String date) {
        Calendar cal = DateUtil.getCalendar(date);

        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取系统时间，格式HH:mm
     *
     */
    public static String getCurrentHourMin() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(new Date());
        return df.format(gc.getTime());
    }

    public static String formatDateTime(String dateTime) {
        String strDateTime = dateTime;
        int len = dateTime.length();
        // Normalizes to 19 characters: 16-character yyyy-MM-dd HH:mm gets ":00", and longer
        // strings are cut, e.g. "2024-01-05 10:30:00.0" loses ".0". Other lengths are returned
        // unchanged.
        if (len == 16) {
            strDateTime = dateTime + ":00";
        } else if (len > 19) {
            strDateTime = dateTime.substring(0, 19);
        }
        return strDateTime;
    }

    public static String formatTime(String times) {
        if (times.length() > 5) {
            times = times.substring(0, 5);
        }
        return times;
    }

    public static String getNowDateTimeStr() {
        Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
    }

    public static String formatDate(long timestamp, String format) {
        // A timestamp of 0 gives "", not the epoch time. Formatting errors are swallowed and also
        // give "".
        if (timestamp == 0) {
            return "";
        }
        String date = "";
        if (format == null || format.isEmpty()) {
            format = DateUtil.FORMAT_FULL;
        }
        try {
            SimpleDateFormat df = initSimpleDateFormat(format);
            date = df.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return date;
    }

    public static String getDayOfWeek() {

        // java.time numbers ISO days from Monday 1 to Sunday 7. Each day's label is looked up
        // through SystemEnv.getHtmlLabelName, with a label id and the Chinese day name as its
        // arguments.
        int dayOfWeek = LocalDate.now().getDayOfWeek().getValue();

        switch (dayOfWeek) {
            case 1:
                return SystemEnv.getHtmlLabelName(55976L, "星期一");
            case 2:
                return SystemEnv.getHtmlLabelName(55977L, "星期二");
            case 3:
                return SystemEnv.getHtmlLabelName(55978L, "星期三");
            case 4:
                return SystemEnv.getHtmlLabelName(55979L, "星期四");
            case 5:
                return SystemEnv.getHtmlLabelName(55980L, "星期五");
            case 6:
                return SystemEnv.getHtmlLabelName(55981L, "星期六");
            case 7:
                return SystemEnv.getHtmlLabelName(55975L, "星期天");
            default:
                return "";
        }
    }

    /**
     * 获取系统时间在当前月的周数，格式W
     *
     */
    public static int getWeekInMonth() {
        Calendar gc = GregorianCalendar.getInstance();
        // Only the first day of the week is set; the minimum days in the first week come from the
        // default locale, so the result can differ between locales.
        gc.setFirstDayOfWeek(Calendar.MONDAY);
        return gc.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 获取系统时间在当前年的周数，格式ww
     *
     */
    public static int getWeekInYear() {
        Calendar gc = GregorianCalendar.getInstance();
        gc.setFirstDayOfWeek(Calendar.MONDAY);
        return gc.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 格式化表达时间格式 转换为所需的格式， 默认转换为"3" ,"yyyy,yyyy-MM,yyyy-MM-dd,yyyy-MM-dd HH:mm,yyyy-MM-dd HH:mm:ss,HH:mm,HH:mm:ss"
     *
     */
    public static String format2Type(String format) {
        String formatType = "";
        // A null format throws NullPointerException in the string switch. Any pattern not listed
        // maps to "3", which type2Format turns back into yyyy-MM-dd.
        switch (format) {
            case "yyyy":
                formatType = "1";
                break;
            case "yyyy-MM":
                formatType = "2";
                break;
            case "yyyy-MM-dd":
                formatType = "4";
                break;
            case "yyyy-MM-dd HH:mm":
                formatType = "5";
                break;
            case "yyyy-MM-dd HH":
                formatType = "9";
                break;
            case "yyyy-MM-dd HH:mm:ss":
                formatType = "6";
                break;
            case "HH:mm":
                formatType = "7";
                break;
            case "HH:mm:ss":
                formatType = "8";
                break;
            default:
                formatType = "3";
                break;
        }
        return formatType;
    }

    /**
     * 将表达格式转换为时间格式 ,默认转换为"yyyy-MM-dd" ,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss","HH:mm","HH:mm:ss"
     *
     */
    public static String type2Format(String formatType) {
        String format = "";
        // Type "3" and any other code not listed fall to the default yyyy-MM-dd, so format2Type
        // followed by this method returns each listed pattern unchanged.
        switch (formatType) {
            case "1":
                format = "yyyy";
                break;
            case "2":
                format = "yyyy-MM";
                break;
            case "4":
                format = "yyyy-MM-dd";
                break;
            case "5":
                format = "yyyy-MM-dd HH:mm";
                break;
            case "6":
                format = "yyyy-MM-dd HH:mm:ss";
                break;
            case "7":
                format = "HH:mm";
                break;
            case "8":
                format = "HH:mm:ss";
                break;
            case "9":
                format = "yyyy-MM-dd HH";
                break;
            default:
                format = "yyyy-MM-dd";
                break;
        }
        return format;
    }
}
