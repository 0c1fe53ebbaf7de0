package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class FuncParamsEntity {
    private String functionSql;

    private String groupId;

    private String sourceId;
}
