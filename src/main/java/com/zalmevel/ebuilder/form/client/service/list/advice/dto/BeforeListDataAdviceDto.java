/*
 * Extends the base list advice with back fields and SQL text; equality includes inherited fields.
 */
package com.zalmevel.ebuilder.form.client.service.list.advice.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class BeforeListDataAdviceDto extends BaseListDataAdviceDto {
    private String backFields;

    private String sql;
}
