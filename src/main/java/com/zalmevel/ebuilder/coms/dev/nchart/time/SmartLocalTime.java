/*
 * Represents a time of day alone, with midnight and 23:59:59 as its day boundaries. It has no
 * date, year or formatter, and ordering uses the time field only.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import java.time.LocalTime;

public class SmartLocalTime extends SmartDate {

    public SmartLocalTime(LocalTime localTime) {
        this.time = localTime;
    }

    @Override
    public boolean isStartInDay() {
        return time.getHour() == 0
                && time.getMinute() == 0
                && time.getSecond() == 0;
    }

    @Override
    public boolean isEndInDay() {
        // True only for 23:59:59.
        return time.getHour() == 23
                && time.getMinute() == 59
                && time.getSecond() == 59;
    }

    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    public int compareTo(SmartDate o) {
        // An argument without a time, such as a SmartLocalDate, makes LocalTime.compareTo throw
        // NullPointerException.
        return this.time.compareTo(o.getTime());
    }

    @Override
    public String toString() {
        return time.toString();
    }

}
