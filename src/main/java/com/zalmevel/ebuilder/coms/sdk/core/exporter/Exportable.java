package com.zalmevel.ebuilder.coms.sdk.core.exporter;

/** A component query whose data can be read page by page for an export. */
public interface Exportable {

    void setPageSize(int pageSize);

    /**
     * No range is checked here. Whether pages count from 0 or 1 is up to the implementation.
     */
    void setPageNo(int pageNo);
}
