/*
 * Stand-in for the platform UI component library (table, browser, search, permission): ShowColumn, written from its callers in this repository.
 */
package com.zalmevel.common.component.permission.table.model;

import lombok.Data;

import java.io.Serializable;

/**
 * A column shown in the permission share list.
 */
@Data
public class ShowColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dataIndex;
    private String showColumnName;
    private String showColumnWidth;
}
