package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class SqlPermissionEntity {
    private String appId;

    private SourceType sourceType;

    private String tableId;

    private String operationType;
}
