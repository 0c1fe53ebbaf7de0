package com.zalmevel.ebuilder.form.client.entity.gantt;

import com.zalmevel.ebuilder.form.client.entity.gantt.GanttOccupy;
import java.util.List;

import lombok.Data;

@Data
public class GanttSetting {

    /**
     * Null until set; no empty list is made here.
     */
    private List<GanttOccupy> ganttOccupyList;
    private String name;
    private String timeUnit;
}
