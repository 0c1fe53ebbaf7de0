/*
 * Carries the inputs of one custom DDL statement: the import and final-result contexts, the table
 * with its columns and indexes, the custom SQL type, two service names, the task id, a reverse SQL
 * string and a specialConvert flag.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;

import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import lombok.Data;

@Data
public class CustomDdlSqlContext {
    private EbuilderInstallerContext installerContext;

    private InstallerFinalResultContext installerFinalResultContext;

    private DdlTableContext ddlTableContext;

    private CustomSqlTypeEnum customSqlType;

    private String executeSqlServiceName;

    private Long taskId;

    private String currentServiceName;

    private String reverseSql;

    private Boolean specialConvert;
}
