/*
 * Maps each exported table to its database table name; getTable gives the key under which that
 * table's rows sit in an export data map.
 */
package com.zalmevel.ebuilder.coms.ei.enums;

/** Tables whose rows are exported with an application. */
public enum ExportTable {
    EBDD_LAYOUT_COMPONENT("ebdd_layout_component"),
    EBDD_PAGE_LAYOUT("ebdd_page_layout"),
    EBDD_PAGE_DATASET("ebdd_page_dataset"),
    EBDD_MASTER_COMPONENT("ebdd_master_component");

    private final String table;

    ExportTable(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
