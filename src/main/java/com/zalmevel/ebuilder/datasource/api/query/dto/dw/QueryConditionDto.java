/*
 * Lombok @Data query condition: field, compare type and value, with its condition id, type, group,
 * object id and a main-field flag.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import lombok.Data;

@Data
public class QueryConditionDto {
    private String compareType;

    private String conditionId;

    private String conditionType;

    private String conditionValue;

    private String fieldName;

    private String groupId;

    private Boolean mainField;

    private String objId;
}
