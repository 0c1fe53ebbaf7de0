/*
 * A named group under object objId, ordered by showOrder, with a label id for the name and the
 * third-party flag.
 */
package com.zalmevel.ebuilder.form.common.entity.association;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class AssociationGroup extends EBBaseEntity {
    private Integer showOrder;

    private String groupName;

    private Long objId;

    private Long groupNameLabelId;

    private Integer thirdPartyFlag;
}
