/*
 * Places the filter filterId at the position showOrder; as an EBBaseEntity, it can be copied with
 * convert.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class CalendarFilterSet extends EBBaseEntity {
    private Integer showOrder;

    private Long filterId;
}
