/*
 * Lombok @Data permission or data-operation request: app, source kind, table, operation type and
 * untyped params.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.Map;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class SqlPermissionEntity {
    private String appId;

    private SourceType sourceType;

    private String tableId;

    private String operationType;

    private Map<?, ?> params;
}
