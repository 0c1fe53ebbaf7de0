// Stand-in for TimeUtil of the platform common library (common.ln) (not in this repository); members as the parts use them.
package com.zalmevel.common.ln.util;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class TimeUtil {
    /** Days from the first date to the second (yyyy-MM-dd; a time part is ignored); empty when either is not a date. */
    public static String dateInterval(String from, String to) {
        try {
            LocalDate a = LocalDate.parse(from.trim().substring(0, 10));
            LocalDate b = LocalDate.parse(to.trim().substring(0, 10));
            return String.valueOf(ChronoUnit.DAYS.between(a, b));
        } catch (Exception e) {
            return "";
        }
    }
}
