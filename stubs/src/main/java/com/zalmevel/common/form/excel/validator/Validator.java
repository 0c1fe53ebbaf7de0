// Stand-in for Validator of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.excel.validator;

public class Validator {
    public static boolean isLong(String arg0, long arg1, long arg2) {
        return false;
    }
}
