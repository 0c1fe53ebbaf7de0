// Stand-in for FormUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FormUtils {
    public static <T> String listJoinString(List<T> list, String separator, Function<? super T, String> mapper) {
        if (list == null) {
            return "";
        }
        return list.stream().map(mapper).collect(Collectors.joining(separator));
    }
}
