/*
 * Holds paging input whose getters replace missing or non-positive values with defaults, while the
 * setters and toString keep the raw stored values.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;

/**
 * 数仓分页对象
 *
 **/
public class BaseTablePageDto implements Serializable {

    private Integer page;

    private Integer size;

    public Integer getPage() {
        // A page of null, 0 or -3 all read as 1.
        return (page == null || page < 1) ? 1 : page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        // A size that is null or below 1 reads as 1000.
        return (size == null || size < 1) ? 1000 : size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "BaseTablePageDto{" +
                "page=" + page +
                ", size=" + size +
                '}';
    }
}
