/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTableAsyncPermission, written from its callers in this repository.
 */
package com.zalmevel.common.component.table;

import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.permission.Permission;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row operations of a table and, per row, whether each is visible and enabled.
 */
@Data
public class WeaTableAsyncPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WeaTableOperate> operates = new ArrayList<>();
    private List<List<Permission>> operatesPermission = new ArrayList<>();
    private List<Permission> checkBoxPermission = new ArrayList<>();
}
