/*
 * Builds two read-only lookups, once at class load, of the data target types that e-builder rights
 * accept, both in the fixed order of the array below.
 */
package com.zalmevel.ebuilder.common.config;

import com.zalmevel.ebuilder.common.function.right.enums.DataTargetType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The permission targets that e-builder data rights support: target type code -> type.
 */
public class DataRightConfig {

    public static final Map<Integer, DataTargetType> RIGHT_TYPE_MAP;

    public static final Set<Integer> SUPPORT_RIGHTS;

    static {
        Map<Integer, DataTargetType> map = new LinkedHashMap<>();
        for (DataTargetType type : new DataTargetType[]{DataTargetType.USER, DataTargetType.EXTERNAL, DataTargetType.DEPT,
                DataTargetType.SUBCOMPANY, DataTargetType.POSITION, DataTargetType.GROUP, DataTargetType.ROLE,
                DataTargetType.ALL, DataTargetType.ALLEXTERNAL}) {
            // Keyed by getCode(): USER gives 1 and DEPT gives 2, while unlisted types such as
            // DEPT_OTHER (2001) or SELF (17) stay absent.
            map.put(type.getCode(), type);
        }
        RIGHT_TYPE_MAP = Collections.unmodifiableMap(map);
        // Copied from the map's keys, so the set keeps the array's order.
        SUPPORT_RIGHTS = Collections.unmodifiableSet(new LinkedHashSet<>(map.keySet()));
    }

    private DataRightConfig() {
    }
}
