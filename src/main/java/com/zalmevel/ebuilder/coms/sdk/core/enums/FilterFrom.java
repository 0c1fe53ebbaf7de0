package com.zalmevel.ebuilder.coms.sdk.core.enums;

/** Where a filter tree comes from; Mocker marks the trees built for in-memory data checks. */
public enum FilterFrom {
    /**
     * Plain names with no data; any logic per source lives where the enum is read.
     */
    Config, Search, Page, Mocker
}
