/*
 * Abstract serializable base for kanban settings sections, where each subclass reports through
 * isConfigured whether it holds usable settings, a check marked to stay out of Jackson JSON.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public abstract class KanbanBaseConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonIgnore
    public abstract boolean isConfigured();
}
