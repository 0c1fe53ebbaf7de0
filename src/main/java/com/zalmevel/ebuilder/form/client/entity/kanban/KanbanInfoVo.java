/*
 * View information of a kanban column: page, view, component and option ids, its name and colour,
 * checked configs, and fields and other settings as text.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.util.List;

import lombok.Data;

@Data
public class KanbanInfoVo {

    private List<String> checkedConfigs;
    private String color;
    private String compId;
    private String fields;
    private String name;
    private Long optionId;
    private String otherConfig;
    private Long pageId;
    private Long viewId;
}
