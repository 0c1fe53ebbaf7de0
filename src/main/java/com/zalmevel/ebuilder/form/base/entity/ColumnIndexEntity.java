/*
 * Ties an index name to the table and column named beside it.
 */
package com.zalmevel.ebuilder.form.base.entity;

import lombok.Data;

@Data
public class ColumnIndexEntity {

    private String columnName;
    private String indexName;
    private String tableName;
}
