package com.zalmevel.ebuilder.form.client.entity.kanban;

import lombok.Data;

@Data
public class KanbanOptionValue {

    private String id;
    private String name;
    private Integer type;
}
