// Stand-in for ImmutableMapUtil of the HRM server library (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import java.util.Collections;
import java.util.Map;

public class ImmutableMapUtil {
    public static <K, V> Map<K, V> of(K key, V value) {
        return Collections.singletonMap(key, value);
    }
}
