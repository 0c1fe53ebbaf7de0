package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.io.Serializable;
import lombok.Data;

/**
 * One column of a kanban grouped by an option field, as the designer sends it (with a
 * multilingual name); the column of cards without a value has type NO_GROUP.
 */
@Data
public class KanbanOptionValueMul implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int OPTION = 0;

    public static final int NO_GROUP = 1;

    /** An option column (the form service names it NORMAL). */
    public static final int NORMAL = OPTION;

    private Long id;

    /** The name: a plain text, or a multilingual map (nameAlias, nameAliasLabelId). */
    private Object name;

    /**
     * New instances are option columns; the column without a value must be set to NO_GROUP.
     */
    private int type = OPTION;

    private String color;
}
