package com.zalmevel.ebuilder.form.client.entity.kanban;

import lombok.Data;

@Data
public class KanbanConditionConfig {
}
