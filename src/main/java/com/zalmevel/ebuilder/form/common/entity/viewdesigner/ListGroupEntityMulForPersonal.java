/*
 * Carries only a group field, held as a String rather than Long.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ListGroupEntityMulForPersonal {
    private String groupField;
}
