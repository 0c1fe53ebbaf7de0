/*
 * One parameter of association associationId: a name and a value, each with its own type string.
 */
package com.zalmevel.ebuilder.form.common.entity.association;

import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
public class AssociationParams extends EBBaseEntity {
    private String nameType;

    private String name;

    private String valueType;

    private String value;

    private Long associationId;
}
