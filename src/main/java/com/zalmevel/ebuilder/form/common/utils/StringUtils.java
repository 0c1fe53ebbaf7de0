package com.zalmevel.ebuilder.form.common.utils;

/**
 * String helpers used by the form code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotBlank(CharSequence value) {
        return value != null && value.toString().trim().length() > 0;
    }
}
