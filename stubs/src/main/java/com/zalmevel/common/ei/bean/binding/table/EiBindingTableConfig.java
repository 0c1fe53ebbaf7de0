/*
 * Stand-in for the platform export-import (ei) library: EiBindingTableConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.binding.table;

import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Binding rules of a table (by id for system tables, by name for dynamic ones) and its columns.
 */
@Data
public class EiBindingTableConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String tableName;
    private List<EiBindingColumnConfig> eiBindingColumnConfigList;
}
