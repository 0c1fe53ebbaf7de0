package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;

import lombok.Data;

@Data
public class DdlColumnContext {
    private DdlColumnContext modifyColumnContext;

    private String columnName;

    private CommonColumnTypeEnum columnType;

    private Boolean notNull;

    private String defaultValue;
}
