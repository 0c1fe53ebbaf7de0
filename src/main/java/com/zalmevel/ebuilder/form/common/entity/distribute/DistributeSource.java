/*
 * A source with a title and the title's label id, an isDefault marker kept as a string, and the
 * third-party flag.
 */
package com.zalmevel.ebuilder.form.common.entity.distribute;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class DistributeSource extends EBBaseEntity {
    private Long sourceTitleLabelId;

    private String isDefault;

    private String sourceTitle;

    private Integer thirdPartyFlag;
}
