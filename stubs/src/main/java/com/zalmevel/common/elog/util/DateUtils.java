// Stand-in for DateUtils of the platform operation-log library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /** Current date and time, yyyy-MM-dd HH:mm:ss. */
    public static String getCurDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Current date and time as one word, yyyyMMddHHmmss (used in file names). */
    public static String getNowDateTimeStr() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
