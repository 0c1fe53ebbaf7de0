/*
 * Carries just the field id of one filter, nothing else.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ListFilterEntityMulForPersonal {
    private Long fieldId;
}
