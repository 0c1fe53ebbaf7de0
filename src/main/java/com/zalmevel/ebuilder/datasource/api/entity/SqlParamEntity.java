/*
 * Lombok @Data holder of one SQL parameter: object value, SqlParamType and value.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;

import lombok.Data;

@Data
public class SqlParamEntity {
    private Object objValue;

    private SqlParamType paramType;

    private Object value;
}
