/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTable, written from its callers in this repository.
 */
package com.zalmevel.common.component.table;

import com.zalmevel.common.component.table.column.WeaTableColumn;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list table: its columns, one page of rows and the total.
 */
@Data
public class WeaTable<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WeaTableColumn> columns = new ArrayList<>();
    private List<Map<String, Object>> data = new ArrayList<>();
    private long total;
    private long current;
    private long pageSize;
}
