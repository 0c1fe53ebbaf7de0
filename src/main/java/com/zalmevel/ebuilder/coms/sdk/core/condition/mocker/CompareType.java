/*
 * Names the comparison kinds and maps an exact constant name back to its constant through a lookup
 * table filled once when the enum loads.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import java.util.HashMap;
import java.util.Map;

public enum CompareType {
    eq,
    neq,
    like,
    notLike,
    isNull,
    isNotNull,
    aggregate,
    unaggregate,
    startWith,
    unStartWith,
    endWith,
    unEndWith,
    containedWith,
    gtAndEq,
    ltAndEq,
    gt,
    lt;

    private static final Map<String, CompareType> mappings = new HashMap<>();

    static {
        for (CompareType value : CompareType.values()) {
            mappings.put(value.name(), value);
        }
    }

    /**
     * The match is case-sensitive, and an unknown name or null gives null.
     */
    public static CompareType resolve(String value) {
        return mappings.get(value);
    }
}
