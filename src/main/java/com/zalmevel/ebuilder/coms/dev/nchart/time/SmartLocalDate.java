/*
 * Represents a calendar date without a time, and answers boundary checks, month end, ISO week
 * number and ordering from the wrapped LocalDate. The optional formatter carried from parse does
 * not affect toString, which always prints the ISO yyyy-MM-dd form.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.DateFormatterType;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

public class SmartLocalDate extends SmartDate {

    public SmartLocalDate(LocalDate date) {
        this.date = date;
    }

    public SmartLocalDate(LocalDate date, DateFormatterType dateFormatter) {
        this.date = date;
        this.dateFormatter = dateFormatter;
    }

    /**
     * 是否年的开始
     *
     * @return bool
     */
    @Override
    public boolean isStartInYear() {
        // Tests only the month. The day-1 test is isStartInMonth, and getDynamicBase combines the
        // two.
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
        // Compares against the month's actual length, so 2024-02-28 is not a month end because
        // February 2024 has 29 days.
        return date.getDayOfMonth() == date.lengthOfMonth();
    }

    /**
     * 指定月份的最后一天
     *
     * @return SmartDate
     */
    @Override
    public SmartDate toMonthEnd() {
        // Moves forward by the days left in the month; 2024-02-10 gains 19 days and becomes
        // 2024-02-29.
        int diffDay = date.lengthOfMonth() - date.getDayOfMonth();
        return new SmartLocalDate(date.plusDays(diffDay));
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
     * 得到年份里的第几周
     *
     * @return int
     */
    @Override
    public int getWeekOfYear() {
        // ISO weeks start on Monday, and week 1 holds the year's first Thursday, so 2021-01-01
        // reports week 53 of the previous week-based year.
        return date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /**
     * 比较大小
     *
     * @param o SmartDate
     * @return int
     */
    @Override
    public int compareTo(SmartDate o) {
        // Compares dates only, so a SmartLocalDateTime argument's time is ignored. An argument
        // without a date makes LocalDate.compareTo throw NullPointerException.
        return date.compareTo(o.getDate());
    }

    @Override
    public String toString() {
        // A null date prints as an empty string rather than failing.
        return date == null ? "" : date.toString();
    }
}
