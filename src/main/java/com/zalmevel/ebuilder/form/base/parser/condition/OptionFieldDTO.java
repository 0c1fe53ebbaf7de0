/*
 * Lombok-generated data class grouping table prefix, compare type, field id, target value and
 * type, and tenant key for one condition.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OptionFieldDTO {
    private String tablePrefix;
    private String compareType;
    private String fieldId;
    private String targetValue;
    private String targetType;
    private String tenantKey;
}
