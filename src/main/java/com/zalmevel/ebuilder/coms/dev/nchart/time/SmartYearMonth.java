/*
 * Represents a year and month with no day, produced when from finds those fields but no date. The
 * year-boundary checks read the month, and toString prints the ISO yyyy-MM form.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import java.time.YearMonth;

public class SmartYearMonth extends SmartDate {

    public SmartYearMonth(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    /**
     * 是否年的开始
     *
     * @return bool
     */
    @Override
    public boolean isStartInYear() {
        return yearMonth.getMonth().getValue() == 1;
    }

    /**
     * 是否年的结束
     *
     * @return bool
     */
    @Override
    public boolean isEndInYear() {
        return yearMonth.getMonth().getValue() == 12;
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
     * 比较大小
     *
     * @param o SmartDate
     * @return int
     */
    @Override
    public int compareTo(SmartDate o) {
        // Uses the other value's derived getYearMonth, so 2024-03 compares equal to any March 2024
        // date here.
        return yearMonth.compareTo(o.getYearMonth());
    }

    @Override
    public String toString() {
        return yearMonth.toString();
    }
}
