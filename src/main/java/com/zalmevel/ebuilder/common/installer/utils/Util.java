package com.zalmevel.ebuilder.common.installer.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The common {@link com.zalmevel.ebuilder.common.util.Util} helpers, for the installer.
 */
public class Util extends com.zalmevel.ebuilder.common.util.Util {

    protected Util() {
    }

    /** The map, or a new empty one for null. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> null2Map(Object map) {
        // Any value that is not a Map gives a new empty HashMap, not only null. Key and value
        // types are not checked.
        return map instanceof Map ? (Map<K, V>) map : new HashMap<>();
    }
}
