// Stand-in for the platform's operation-log (elog) library: value conversions of its Util, the same as the
// product's com.zalmevel.ebuilder.form.common.utils.Util, which does the work.
package com.zalmevel.common.elog.util;

public class Util {

    private Util() {
    }

    public static String null2String(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.null2String(value);
    }

    public static String null2String(Object value, String defaultValue) {
        return com.zalmevel.ebuilder.form.common.utils.Util.null2String(value, defaultValue);
    }

    public static boolean isEmpty(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(value);
    }

    public static int getIntValue(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(value);
    }

    public static int getIntValue(Object value, int defaultValue) {
        return com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(value, defaultValue);
    }

    public static long getLongValue(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(value);
    }

    public static Long getLongValue(Object value, Long defaultValue) {
        return com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(value, defaultValue);
    }

    public static double getDoubleValue(Object value) {
        return com.zalmevel.ebuilder.form.common.utils.Util.getDoubleValue(value);
    }
}
