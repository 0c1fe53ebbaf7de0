// Stand-in for the platform's operation-log (elog) library: the current date-time as text.
package com.zalmevel.common.elog.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtils() {
    }

    /** "yyyy-MM-dd HH:mm:ss" in the server's zone */
    public static String getCurDateTime() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
