/*
 * One join pair: a main-table field and a sub-table field.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import lombok.Data;

@Data
public class JoinCondition {
    private String mainField;

    private String subField;
}
