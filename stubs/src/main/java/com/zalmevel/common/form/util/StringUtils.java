// Stand-in for StringUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import java.util.List;

public class StringUtils {
    public static boolean isAnyBlank(String arg0, String arg1) {
        return false;
    }
    public static Object join(List<Long> arg0, String arg1) {
        return null;
    }
}
