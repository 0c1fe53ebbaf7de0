/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaBrowserDataType, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.constant;

public enum WeaBrowserDataType {
    LIST_DATA("listData"),
    TREE_DATA("treeData"),
    LIST_TABLE_DATA("listTableData");

    private final String type;

    WeaBrowserDataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
