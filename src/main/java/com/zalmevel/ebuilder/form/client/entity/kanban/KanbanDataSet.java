/*
 * A kanban data source: id, type, shown text, and group and application ids kept as text.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import lombok.Data;

@Data
public class KanbanDataSet {

    private String appId;
    private String groupId;
    private Long id;
    private String text;
    private String type;
}
