/*
 * Lombok data bean that pairs a table name with a condition column and can be built with both
 * values at once.
 */
package com.zalmevel.ebuilder.form.common.entity.copyform;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ChangeConditionTableItem {
    private String tableName;
    private String conditionColumn;
}
