// Stand-in for FormUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import java.util.List;

public class FormUtils {
    public static Object listJoinString(List<Class<?>> arg0, String arg1, Class::getName arg2) {
        return null;
    }
}
