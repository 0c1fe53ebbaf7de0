/*
 * Java value types a SQL parameter may be bound as.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum SqlParamType {
    BIGDECIMAL, BIGINT, BOOLEAN, BYTE, DATE, DOUBLE, FLOAT, INTEGER, LONG, SMALLINT, STRING, TIME, TIMESTAMP, TINYINT;
}
