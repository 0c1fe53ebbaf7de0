package com.zalmevel.ebuilder.common.util;

/**
 * Text forms of objects stored in the database.
 */
public class ToStringUtil {

    private ToStringUtil() {
    }

    /** One stack frame a line. */
    public static String stackTraceElementToString(StackTraceElement[] elements) {
        if (elements == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : elements) {
            // Each frame ends with "\n", including the last. An empty array gives "".
            sb.append(e).append('\n');
        }
        return sb.toString();
    }
}
