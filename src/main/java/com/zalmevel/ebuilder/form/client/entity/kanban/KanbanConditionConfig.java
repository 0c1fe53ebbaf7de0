package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The settings of moving cards on a kanban: the conditions a card must meet to be moved.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class KanbanConditionConfig extends KanbanBaseConfig {

    /**
     * With callSuper false, equals and hashCode ignore all state inherited from KanbanBaseConfig.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, but the setter can make it null; isConfigured checks both cases.
     */
    private List<Map<String, Object>> conditions = new ArrayList<>();

    @Override
    public boolean isConfigured() {
        return conditions != null && !conditions.isEmpty();
    }
}
