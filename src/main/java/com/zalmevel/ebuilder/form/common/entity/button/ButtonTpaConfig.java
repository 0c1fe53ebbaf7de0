/*
 * Holds an opened value and a showOrder for the owner belongId; it is an EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.common.entity.button;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class ButtonTpaConfig extends EBBaseEntity {
    private Long belongId;

    private Integer opened;

    private Integer showOrder;
}
