package com.zalmevel.ebuilder.datasource.api.enums;

public enum FieldUsageEnum {
    CONDITION_PARSE, PARSE, QUERY;
}
