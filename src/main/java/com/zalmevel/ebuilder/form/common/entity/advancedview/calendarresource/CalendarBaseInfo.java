/*
 * Names the fields of object objId that hold the start, end, title and color of calendar entries.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;

@Data
public class CalendarBaseInfo {
    private String startTimeField;

    private String endTimeField;

    private String titlefieldid;

    private String colorField;

    private Long id;

    private Long objId;
}
