// Stand-in for Validator of the platform common library (common.form: Excel import checks) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.excel.validator;

public class Validator {
    /** Whether the text is a whole number within [min, max]. */
    public static boolean isLong(String text, long min, long max) {
        if (text == null) {
            return false;
        }
        try {
            long v = Long.parseLong(text.trim());
            return v >= min && v <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
