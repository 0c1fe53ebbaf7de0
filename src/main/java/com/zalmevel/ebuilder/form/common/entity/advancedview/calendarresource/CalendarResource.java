/*
 * A calendar resource of object objId: resourcename and its label id, defaultView and weekStart as
 * integer codes, the third-party flag, and detailInfoStr.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class CalendarResource extends EBBaseEntity {
    private Long objId;

    private String resourcename;

    private Integer defaultView;

    private Integer weekStart;

    private Long resourcenameLabelId;

    private Integer thirdPartyFlag;

    private String detailInfoStr;
}
