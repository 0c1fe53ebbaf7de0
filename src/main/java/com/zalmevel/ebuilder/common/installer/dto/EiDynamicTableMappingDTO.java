/*
 * Pairs an old table name with the new one it maps to.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class EiDynamicTableMappingDTO {

    private String oldTableName;
    private String newTableName;
}
