/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaBrowserConstant, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.constant;

/**
 * Keys of the map a browser service answers with.
 */
public final class WeaBrowserConstant {

    public static final String BROWSER_RESULT_DATA = "data";
    public static final String BROWSER_RESULT_DATA_TYPE = "dataType";
    public static final String BROWSER_RESULT_CURRENT_PAGE = "current";
    public static final String BROWSER_RESULT_PAGE_SIZE = "pageSize";
    public static final String BROWSER_RESULT_TOTAL = "total";
    public static final String BROWSER_RESULT_TEMPLATE = "template";
    public static final String BROWSER_RESULT_COLUMN = "columns";

    private WeaBrowserConstant() {
    }
}
