/*
 * Stand-in for the platform UI component library (table, browser, search, permission): Page, written from its callers in this repository.
 */
package com.zalmevel.common.component.table.page;

/**
 * A page of a list: the MyBatis-Plus page (current, size, total, records), so mappers can page with it.
 */
public class Page<T> extends com.baomidou.mybatisplus.extension.plugins.pagination.Page<T> {

    private static final long serialVersionUID = 1L;

    public Page() {
        super();
    }

    public Page(long current, long size) {
        super(current, size);
    }

    public Page(long current, long size, boolean searchCount) {
        super(current, size, searchCount);
    }

    public Page(long current, long size, long total) {
        super(current, size, total);
    }

    /** Whether the count query may be answered from a cached count. */
    private boolean hitCount;

    public boolean isHitCount() {
        return hitCount;
    }

    public void setHitCount(boolean hitCount) {
        this.hitCount = hitCount;
    }
}
