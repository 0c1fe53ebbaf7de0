/*
 * Lombok @Data naming a table, its schema and its tenant key column.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class EbuilderPackingSystemConfig {
    private String tableName;

    private String schemaName;

    private String tenantKeyColumn;
}
