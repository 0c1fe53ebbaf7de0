// Stand-in for StringUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtils {
    public static boolean isAnyBlank(String... values) {
        for (String v : values) {
            if (v == null || v.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static String join(Collection<?> values, String separator) {
        if (values == null) {
            return null;
        }
        return values.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
