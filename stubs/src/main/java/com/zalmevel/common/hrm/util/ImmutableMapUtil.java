// Stand-in for ImmutableMapUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

public class ImmutableMapUtil {
    public static Object of(int arg0, String arg1) {
        return null;
    }
    public static Object of(String arg0, String arg1) {
        return null;
    }
}
