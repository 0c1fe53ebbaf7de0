/*
 * Date arithmetic that an implementing type must supply, with each method returning a SmartDate.
 * The default toMonthEnd returns the same object cast to SmartDate, so on any other implementer it
 * throws ClassCastException.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.api;

import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;

public interface DateComputable {
    default SmartDate toMonthEnd() {
        return (SmartDate) this;
    }


    SmartDate plusYear(int amount);

    SmartDate plusMonth(int amount);

    SmartDate plusDay(int amount);

    SmartDate plusSeconds(int interval);

    SmartDate plusWeek(int interval);

    SmartDate toWeekStart(int weekStart);
}
