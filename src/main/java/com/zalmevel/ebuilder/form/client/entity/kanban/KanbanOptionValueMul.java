package com.zalmevel.ebuilder.form.client.entity.kanban;

import lombok.Data;

@Data
public class KanbanOptionValueMul {

    private String color;
    private String id;
    private String name;
    private Integer type;
}
