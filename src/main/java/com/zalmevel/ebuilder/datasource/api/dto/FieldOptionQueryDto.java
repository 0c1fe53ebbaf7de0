/*
 * Identifies a select field whose options are queried: application, field id and name, group,
 * table, source type, a queryDelete flag and dynamic parameters.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class FieldOptionQueryDto {
    private String appId;

    private String fieldId;

    private String fieldName;

    private String groupId;

    private Boolean queryDelete;

    private SourceType sourceType;

    private String tableId;

    private DynamicParamDto dynamicParamDto;
}
