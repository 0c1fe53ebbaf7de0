/*
 * Represents a bare year, as from produces for year-only input. It reports having a year, orders
 * by year and prints the year number.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import java.time.Year;

public class SmartYear extends SmartDate {

    public SmartYear(Year year) {
        this.year = year;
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
     * 比较大小
     *
     * @param o SmartDate
     * @return int
     */
    @Override
    public int compareTo(SmartDate o) {
        // Uses the other value's derived getYear, so dates and year-months compare by their year.
        return year.compareTo(o.getYear());
    }

    @Override
    public String toString() {
        return year.toString();
    }
}
