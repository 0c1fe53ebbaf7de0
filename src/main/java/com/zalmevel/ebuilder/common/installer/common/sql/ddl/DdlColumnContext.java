package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import lombok.Data;

@Data
public class DdlColumnContext {
    private Object modifyColumnContext;

    private String columnName;

    private CommonColumnTypeEnum columnType;

    private Boolean notNull;

    private String defaultValue;
}
