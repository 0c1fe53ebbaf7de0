package com.zalmevel.ebuilder.datasource.api.enums;

public enum LogicCompareTypeEnum {
    ENDWITH, EQ, GT, GTANDEQ, ISNOTNULL, ISNULL, LIKE, LT, LTANDEQ, NEQ, NOTLIKE, STARTWITH;
}
