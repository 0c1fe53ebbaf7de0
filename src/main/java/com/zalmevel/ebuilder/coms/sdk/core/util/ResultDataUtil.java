package com.zalmevel.ebuilder.coms.sdk.core.util;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

/** Reading of cell / filter values that may be plain, a map {id, name} or a list of those. */
public final class ResultDataUtil {

    private ResultDataUtil() {
    }

    /** The value itself: the "id" (else "value") of a map, the comma-joined values of a list. */
    @SuppressWarnings("unchecked")
    public static String getValuable(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            // "id" wins only when it is non-null, else "value" is used. The chosen value is read
            // again, so {id: {id: 5}} gives "5".
            Object v = map.get("id") != null ? map.get("id") : map.get("value");
            return v == null ? "" : getValuable(v);
        }
        if (value instanceof Collection) {
            // Null and empty parts are dropped, so [{id: 1}, null, {id: 2}] gives "1,2" rather
            // than "1,,2".
            return ((Collection<Object>) value).stream().map(ResultDataUtil::getValuable)
                    .filter(s -> !s.isEmpty()).collect(Collectors.joining(","));
        }
        return value.toString();
    }
}
