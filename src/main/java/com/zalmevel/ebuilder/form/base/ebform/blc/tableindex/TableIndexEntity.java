/*
 * Pairs a table column with the index name that generateIndexNames built for it.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.tableindex;

public class TableIndexEntity {

    private String fieldColumnName;

    private String tableIndexName;

    public String getFieldColumnName() {
        return fieldColumnName;
    }

    public void setFieldColumnName(String fieldColumnName) {
        this.fieldColumnName = fieldColumnName;
    }

    public String getTableIndexName() {
        return tableIndexName;
    }

    public void setTableIndexName(String tableIndexName) {
        this.tableIndexName = tableIndexName;
    }
}
