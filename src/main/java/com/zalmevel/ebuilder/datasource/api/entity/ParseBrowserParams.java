/*
 * Serializable bean grouping a table id, a row id, a main row id and a list of items, each item
 * pairing a field id with a list of BrowserDataIds strings. All members are plain accessors with
 * no checks.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;
import java.util.List;

public class ParseBrowserParams implements Serializable {
    private String tableId;
    private String rowId;
    private String mainRowId;
    private List<ParseBrowserParamsItem> items;

    /**
     * Static nested, so items can be created without an outer instance, and serializable so the
     * item list serializes along with its parent.
     */
    public static class ParseBrowserParamsItem implements Serializable{
        private String fieldId;
        /**
         * The capitalised field name stands as is; its accessors are getBrowserDataIds and
         * setBrowserDataIds.
         */
        private List<String> BrowserDataIds;

        public String getFieldId() {
            return fieldId;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public List<String> getBrowserDataIds() {
            return BrowserDataIds;
        }

        public void setBrowserDataIds(List<String> browserDataIds) {
            BrowserDataIds = browserDataIds;
        }
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public List<ParseBrowserParamsItem> getItems() {
        return items;
    }

    public void setItems(List<ParseBrowserParamsItem> items) {
        this.items = items;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getMainRowId() {
        return mainRowId;
    }

    public void setMainRowId(String mainRowId) {
        this.mainRowId = mainRowId;
    }
}
