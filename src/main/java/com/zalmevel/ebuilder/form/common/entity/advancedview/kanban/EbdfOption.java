/*
 * One option of object objId, with a value, its valueKey and a name; convert comes from
 * EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.kanban;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EbdfOption extends EBBaseEntity {
    private String value;

    private Long objId;

    private String name;

    private String valueKey;
}
