/*
 * Carries one kanban column preview for a page component: its option, name, color, chosen fields,
 * checked configs and extra config, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class KanbanPreviewVoMul {

    private String checkedConfigs;
    private String color;
    private Long compId;
    private List<Map<String, Object>> fields;
    private String name;
    private Long optionId;
    private Map<String, Object> otherConfig;
    private Long pageId;
    private Long viewId;
}
