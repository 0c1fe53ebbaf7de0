package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import java.util.List;

import lombok.Data;

@Data
public class QueryDto {
    private List<ConditionDto> conditions;

    private String dataScope;

    private String module;

    private Integer rowsNumber;

    private String type;
}
