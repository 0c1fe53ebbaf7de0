/*
 * Lombok @Data record of one SQL statement of an import task, with its type, text and target table
 * and database.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class EbuilderInstallerUpdateRecord {
    private Long id;

    private String sqlType;

    private Long taskId;

    private String exportId;

    private String sourceSql;
    private String moudleName;

    private String serverName;

    private String tableName;

    private String databaseId;
}
