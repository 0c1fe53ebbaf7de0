// Stand-in for Util of the platform common library (common.ln) (not in this repository); members as the parts use them.
package com.zalmevel.common.ln.util;

public class Util {
    public static Object null2String(Long arg0) {
        return null;
    }
    public static Object getIntValue(String arg0) {
        return null;
    }
}
