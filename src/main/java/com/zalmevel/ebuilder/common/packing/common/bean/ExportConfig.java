/*
 * Describes how one table is exported: its schema, the select, from and where SQL parts, module,
 * service, cached columns and image field.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class ExportConfig {
    private String tableName;

    private String schema;

    private String selectContent;

    private String fromContent;

    private String whereCondition;

    private String module;

    private String columnCache;

    private String imgField;

    private String service;
}
