// Stand-in for TimeUtil of the platform common library (common.ln) (not in this repository); members as the parts use them.
package com.zalmevel.common.ln.util;

public class TimeUtil {
    public static Object dateInterval(String arg0, String arg1) {
        return null;
    }
}
