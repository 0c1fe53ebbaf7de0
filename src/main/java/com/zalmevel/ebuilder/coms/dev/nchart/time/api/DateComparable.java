/*
 * Default boundary tests for dates compared against SmartDate: each unit-level check answers true
 * unless an implementer overrides it, so isStart and isEnd also default to true. The season checks
 * answer true only for a SmartDate that reports a month, and they read the month number from
 * getYearMonth.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.api;

import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;

import java.time.YearMonth;

public interface DateComparable extends Comparable<SmartDate> {
    default boolean isStart() {
        // A date counts as a start only when it starts its day and also starts its month or its
        // year; a false isStartInDay skips the other two checks.
        return isStartInDay() ? (isStartInMonth() || isStartInYear()) : false;
    }

    default boolean isStartInYear() {
        return true;
    }

    default boolean isStartInSeason() {
        if (this instanceof SmartDate && ((SmartDate) this).hasMonth()) {
            YearMonth yearMonth = ((SmartDate) this).getYearMonth();
            int month = yearMonth.getMonth().getValue();
            // Quarter starts are months 1, 4, 7 and 10, so April gives true and May gives false.
            return month == 1 || month == 4 || month == 7 || month == 10;
        }
        return false;
    }

    default boolean isEndInSeason() {
        if (this instanceof SmartDate && ((SmartDate) this).hasMonth()) {
            int month = ((SmartDate) this).getYearMonth().getMonth().getValue();
            return month == 3 || month == 6 || month == 9 || month == 12;
        }
        return false;
    }

    default boolean isStartInMonth() {
        return true;
    }

    default boolean isStartInDay() {
        return true;
    }

    default boolean isEnd() {
        // Mirrors isStart: the date must end its day and also end its year or its month.
        return isEndInDay() ? (isEndInYear() || isEndInMonth()) : false;
    }

    default boolean isEndInYear() {
        return true;
    }

    default boolean isEndInMonth() {
        return true;
    }

    default boolean isEndInDay() {
        return true;
    }
}
