// Stand-in for AbstractWeaTable of the platform UI component library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.table;

/** Base of the list tables: the page size they show. */
public abstract class AbstractWeaTable<T> {
    protected long pageSize;

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }
}
