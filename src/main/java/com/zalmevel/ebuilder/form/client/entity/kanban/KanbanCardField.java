/*
 * One field shown on a kanban card, with ids for the field, object, sub form, parent and complex
 * field; number is text and type an Integer.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import lombok.Data;

@Data
public class KanbanCardField {

    private Long complexId;
    private String componentKey;
    private String fieldConfig;
    private Long fieldId;
    private Long id;
    private String number;
    private Long objId;
    private Long parentId;
    private String showName;
    private Long subFormId;
    private String text;
    private Integer type;
}
