package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import lombok.Data;

@Data
public class CustomDdlSqlContext {
    private EbuilderInstallerContext installerContext;

    private Object installerFinalResultContext;

    private DdlTableContext ddlTableContext;

    private CustomSqlTypeEnum customSqlType;

    private Object executeSqlServiceName;

    private Object taskId;

    private Object currentServiceName;

    private String reverseSql;

    private Boolean specialConvert;
}
