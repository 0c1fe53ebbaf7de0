package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;

import lombok.Data;

/**
 * One column of a DDL table definition. notNull may be null as well as true or false, so callers
 * must not unbox it blindly.
 */
@Data
public class DdlColumnContext {
    private DdlColumnContext modifyColumnContext;

    private String columnName;

    private CommonColumnTypeEnum columnType;

    /** Length (and scale) of a type that takes one, e.g. "255" or "10,2". */
    private String columnLength;

    private Boolean notNull;

    private String defaultValue;
}
