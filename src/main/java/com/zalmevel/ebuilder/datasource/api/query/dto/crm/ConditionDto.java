/*
 * Lombok @Data filter condition of a CRM query, every field a string.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import lombok.Data;

@Data
public class ConditionDto {
    private String fieldValue;

    private String groupId;

    private String compareType;

    private String fieldId;

    private String fieldType;
}
