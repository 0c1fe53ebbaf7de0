// Stand-in for HrmStreamsUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import lombok.Data;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

@Data
public class HrmStreamsUtil {

    /** The values the mapper takes from each element, without nulls and repeats, in their order. */
    public static <T, R> List<R> listToNonAndDictinct(List<T> list, Function<? super T, ? extends R> mapper) {
        if (list == null) {
            return new java.util.ArrayList<>();
        }
        return list.stream().filter(Objects::nonNull).map(mapper).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
