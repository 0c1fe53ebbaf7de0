/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionGroup, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.group;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A group (section) of a search form.
 */
@Data
@NoArgsConstructor
public class WeaSearchConditionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private boolean hide;
    private int showCount;
    private boolean collapsible;

    public WeaSearchConditionGroup(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public WeaSearchConditionGroup(String id, String title, Boolean hide, int showCount) {
        this(id, title);
        this.hide = Boolean.TRUE.equals(hide);
        this.showCount = showCount;
    }

    public WeaSearchConditionGroup(String id, String title, boolean hide, int showCount, boolean collapsible) {
        this(id, title);
        this.hide = hide;
        this.showCount = showCount;
        this.collapsible = collapsible;
    }
}
