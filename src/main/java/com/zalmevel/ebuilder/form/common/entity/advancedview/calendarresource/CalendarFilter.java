/*
 * A named calendar filter, tied to calendarId and placed by showOrder; EBBaseEntity gives it
 * convert.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class CalendarFilter extends EBBaseEntity {
    private String showName;

    private Integer showOrder;

    private Long calendarId;
}
