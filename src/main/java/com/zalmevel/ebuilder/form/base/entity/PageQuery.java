/*
 * Converts a 1-based page number and a page size into a row offset and a limit.
 */
package com.zalmevel.ebuilder.form.base.entity;

/**
 * 分页入参
 */
public class PageQuery {
    public PageQuery(Integer page, Integer size) {
        this.pageSize = size;
        // Example: page 3 with size 20 gives beginIndex 40; a null page or size throws on
        // unboxing.
        this.beginIndex = (page-1)*size;
    }

    // 第几条开始
    private Integer beginIndex;

    // 分页每页数目
    private Integer pageSize;

    public Integer getBeginIndex() {
        return beginIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
