/*
 * One occupancy category of a gantt chart, with its colour, icon and system flag.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import lombok.Data;

@Data
public class GanttOccupy {

    private String category;
    private String color;
    private String iconName;
    private String id;
    private Boolean system;
}
