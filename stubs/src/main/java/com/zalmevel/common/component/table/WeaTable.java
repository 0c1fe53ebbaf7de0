/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTable, written from its callers in this repository.
 */
package com.zalmevel.common.component.table;

import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.table.permission.Permission;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list table: its columns, one page of rows and the total.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WeaTable<T> extends AbstractWeaTable<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WeaTableColumn> columns = new ArrayList<>();
    private List<Map<String, Object>> data = new ArrayList<>();
    private long total;
    private long current;
    /** Rows as the front end shows them, beside the raw rows in data. */
    private List<Map<String, Object>> displayData;
    private String pageUid;
    private WeaTableTypeEnum tableType = WeaTableTypeEnum.NONE;
    private Map<String, Object> customParameters;
    private List<Permission> checkBoxPermission;
    private List<List<Permission>> operatesPermission;
    private transient Page<?> page;

    /** Takes the page and its counters (current page, total, page size). */
    public void setPage(Page<?> page) {
        this.page = page;
        this.current = page.getCurrent();
        this.total = page.getTotal();
        this.pageSize = page.getSize();
    }
}
