/*
 * Pairs a table field with its value for multilingual settings; the shared entity fields come from
 * EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.common.entity.multilangset;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EBFormMultilangSet extends EBBaseEntity {
    private String fieldvalue;

    private String tablefield;
}
