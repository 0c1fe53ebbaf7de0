/*
 * A kanban board of object objId: its name, the name's label id and the third-party flag.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.kanban;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EbdfKanban extends EBBaseEntity {
    private Long nameLabelId;

    private Long objId;

    private String name;

    private Integer thirdPartyFlag;
}
