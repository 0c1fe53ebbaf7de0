/*
 * Flags telling which date parts a value carries; by default no part is present, and getWeekOfYear
 * gives -1 when no week is known.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.api;

public interface DateDescription {

    default boolean hasYear(){
        return false;
    }
    default boolean hasMonth(){
        return false;
    }
    default boolean hasDay(){
        return false;
    }
    default boolean hasTime(){
        return false;
    }
    default boolean hasSecond() {
        return false;
    }
    default int getWeekOfYear() {
        return -1;
    }

}
