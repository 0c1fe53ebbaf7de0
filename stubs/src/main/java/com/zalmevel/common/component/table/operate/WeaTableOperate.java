/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTableOperate, written from its callers in this repository.
 */
package com.zalmevel.common.component.table.operate;

import lombok.Data;

import java.io.Serializable;

/**
 * A row operation (button) of a table.
 */
@Data
public class WeaTableOperate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String text;
    private String iconPath;
    private String iconSelectedPath;
    private int onlyIcon;
}
