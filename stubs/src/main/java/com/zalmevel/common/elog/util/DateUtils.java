// Stand-in for DateUtils of the platform common library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.util;

public class DateUtils {
    public static Object getCurDateTime() {
        return null;
    }
    public static Object getNowDateTimeStr() {
        return null;
    }
}
