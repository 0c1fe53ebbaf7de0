/*
 * Describes a table for DDL: its name, a modifyTableName, and the index and column contexts to
 * apply.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import lombok.Data;

import java.util.*;

@Data
public class DdlTableContext {
    private String tableName;

    private List<DdlIndexContext> indexContexts;

    private List<DdlColumnContext> columnContexts;

    private String modifyTableName;
}
