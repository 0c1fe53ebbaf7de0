package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class SelectConvertEntity {
    private String field;

    private String optionId;

    private String tableId;
}
