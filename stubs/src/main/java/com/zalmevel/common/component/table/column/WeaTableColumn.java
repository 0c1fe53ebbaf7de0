/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTableColumn, written from its callers in this repository.
 */
package com.zalmevel.common.component.table.column;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A table column: its title, the data key it shows and whether it is hidden.
 */
@Data
@NoArgsConstructor
public class WeaTableColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String dataIndex;
    private boolean hide;
    private String width;

    public WeaTableColumn(String title, String dataIndex) {
        this.title = title;
        this.dataIndex = dataIndex;
    }

    public WeaTableColumn(String title, String dataIndex, boolean hide) {
        this.title = title;
        this.dataIndex = dataIndex;
        this.hide = hide;
    }
}
