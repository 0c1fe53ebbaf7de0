/*
 * Holds a view's description text with its view id and description label id, via Lombok accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdescribe;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class ViewDescribe extends EBBaseEntity {
    private Long viewDescribeLabelId;

    private Long viewId;

    private String describe;
}
