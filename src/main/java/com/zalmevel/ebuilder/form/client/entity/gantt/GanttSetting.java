/*
 * A named gantt setting with its time unit and its occupancy categories.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import java.util.List;

import lombok.Data;

@Data
public class GanttSetting {

    private List<GanttOccupy> ganttOccupyList;
    private String name;
    private String timeUnit;
}
