package com.zalmevel.ebuilder.coms.sdk.core.enums;

/** What a component data query is for; passed to the data service as "queryDataUsage". */
public enum DataUsage {
    /** Display of the component. */
    SHOW,
    /** Export of the component's data. */
    EXPORT,
    /** Data of filter options / lookups. */
    FILTER,
    /** Counting only. */
    COUNT
}
