/*
 * Represents a date plus a time of day, the kind parse yields for patterns that carry both. The
 * optional DateFormatterType decides how the value prints and how strict isEndInDay is, so
 * hour-precision input counts 23:00 as the end of the day. Year and month checks read the date,
 * and day checks read the time. Ordering compares the date first, then the time.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.DateFormatterType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.IsoFields;

public class SmartLocalDateTime extends SmartDate {

    /**
     * Constructors without a formatter leave it null, which makes toString use the default form
     * and hasSecond report true.
     */
    public SmartLocalDateTime(LocalDate date, LocalTime time) {
        this.date = date;
        this.time = time;
    }

    public SmartLocalDateTime(LocalDate date, LocalTime time, DateFormatterType dateFormatterType) {
        this.date = date;
        this.time = time;
        this.dateFormatter = dateFormatterType;
    }


    public SmartLocalDateTime(LocalDateTime localDateTime) {
        this.date = localDateTime.toLocalDate();
        this.time = localDateTime.toLocalTime();
    }

    public SmartLocalDateTime(LocalDateTime localDateTime, DateFormatterType dateFormatterType) {
        this.date = localDateTime.toLocalDate();
        this.time = localDateTime.toLocalTime();
        this.dateFormatter = dateFormatterType;
    }

    /**
     * 是否年的开始
     *
     * @return bool
     */
    @Override
    public boolean isStartInYear() {
        return date.getMonth().getValue() == 1;
    }

    /**
     * 是否是月的开始
     *
     * @return bool
     */
    @Override
    public boolean isStartInMonth() {
        return date.getDayOfMonth() == 1;
    }

    /**
     * 时间信息是否是天的开始
     *
     * @return bool
     */
    @Override
    public boolean isStartInDay() {
        // True only at midnight.
        return time.getHour() == 0
                && time.getMinute() == 0
                && time.getSecond() == 0;
    }

    @Override
    public boolean isEnd() {
        return super.isEnd();
    }

    /**
     * 是否年的结束
     *
     * @return bool
     */
    @Override
    public boolean isEndInYear() {
        return date.getMonth().getValue() == 12;
    }

    /**
     * 月份结束
     *
     * @return bool
     */
    @Override
    public boolean isEndInMonth() {
        return date.getDayOfMonth() == date.lengthOfMonth();
    }

    /**
     * 时间信息是否是天的结束
     *
     * @return bool
     */
    @Override
    public boolean isEndInDay() {
        // Follows the precision of the parsed pattern: with only the hour in the pattern,
        // 2024-05-31 23 already counts as the end of the day.
        if (DateFormatterType.yyyy_MM_dd_HH == this.dateFormatter) {
            return time.getHour() == 23;
        } else if (DateFormatterType.yyyy_MM_dd_HH_mm == this.dateFormatter) {
            return time.getHour() == 23 && time.getMinute() == 59;
        } else {
            // Any other formatter, or none, requires 23:59:59. Nanoseconds are not checked, so
            // 23:59:59.5 also qualifies.
            return time.getHour() == 23 && time.getMinute() == 59 && time.getSecond() == 59;
        }
    }

    /**
     * 指定月份的最后一天
     *
     * @return SmartDate
     */
    @Override
    public SmartDate toMonthEnd() {
        int diffDay = date.lengthOfMonth() - date.getDayOfMonth();
        // Keeps the time and formatter, so 2024-04-15 23:59:59 becomes 2024-04-30 23:59:59.
        return new SmartLocalDateTime(date.plusDays(diffDay), time, dateFormatter);
    }

    /**
     * 是否包含年份
     *
     * @return 是否
     */
    @Override
    public boolean hasYear() {
        return true;
    }

    /**
     * 是否包含月份
     *
     * @return bool
     */
    @Override
    public boolean hasMonth() {
        return true;
    }

    /**
     * 是否包含天
     *
     * @return bool
     */
    @Override
    public boolean hasDay() {
        return true;
    }

    /**
     * 是否包含时间
     *
     * @return bool
     */
    @Override
    public boolean hasTime() {
        return true;
    }

    /**
     * 是否包含秒
     *
     * @return bool
     */
    @Override
    public boolean hasSecond() {
        // Without a dateFormatter, as with the single-argument constructors, the full time is
        // kept, so seconds count as present.
        return dateFormatter == null || dateFormatter.getPattern().contains("ss");
    }

    /**
     * 得到年份里的第几周
     *
     * @return int
     */
    @Override
    public int getWeekOfYear() {
        return date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /**
     * 比较大小
     *
     * @param smartDate SmartDate
     * @return int
     */
    @Override
    public int compareTo(SmartDate smartDate) {
        // Against a SmartLocalDate the other time is null, so equal dates make time.compareTo
        // throw NullPointerException.
        int dateCompare = date.compareTo(smartDate.getDate());
        if (dateCompare == 0) {
            return time.compareTo(smartDate.getTime());
        }
        return dateCompare;
    }

    @Override
    public String toString() {
        // LocalTime's own text drops zero seconds, so this branch prints something like 2024-01-01
        // 08:30.
        if (dateFormatter == null) {
            return date.toString() + " " + time;
        }
        return dateFormatter.getFormatter().format(LocalDateTime.of(date, time));
    }
}
