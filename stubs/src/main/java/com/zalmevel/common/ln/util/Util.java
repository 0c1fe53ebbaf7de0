// Stand-in for Util of the platform common library (common.ln) (not in this repository); members as the parts use them.
package com.zalmevel.common.ln.util;

public class Util {
    public static String null2String(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static int getIntValue(String value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
