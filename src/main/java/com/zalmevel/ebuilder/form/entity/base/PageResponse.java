package com.zalmevel.ebuilder.form.entity.base;

import com.baomidou.mybatisplus.core.metadata.IPage;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged query as the screens get it: the page number, size, total and page count of
 * the query, and the page's records (filled by the caller, converted as it needs).
 */
@Data
@NoArgsConstructor
public class PageResponse<T> {
    private long current;

    private long size;

    private long total;

    private long pages;

    /**
     * Starts as an empty list in both constructors, so callers can add records directly.
     */
    private List<T> records = new ArrayList<>();

    /** The paging of the query's page, with no records yet. */
    public PageResponse(IPage<?> page) {
        // A null page leaves every count at 0.
        if (page != null) {
            this.current = page.getCurrent();
            this.size = page.getSize();
            this.total = page.getTotal();
            this.pages = page.getPages();
        }
    }
}
