package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dimension of a CRM query: the field, its type, the chart axis it goes on and its position.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GroupFieldDto {

    private String fieldId;

    private String fieldType;

    private String axis;

    /**
     * Boxed, so an unset position is null rather than 0.
     */
    private Integer order;
}
