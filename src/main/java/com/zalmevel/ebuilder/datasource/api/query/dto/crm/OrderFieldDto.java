package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sort of a CRM query: the field, the aggregation it sorts by (none for a dimension) and
 * "asc" or "desc".
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderFieldDto {

    private String fieldId;

    private String aggregator;

    /**
     * Free text: nothing here limits it to "asc" or "desc".
     */
    private String orderType;
}
