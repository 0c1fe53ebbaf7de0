/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionLayout, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.layout;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Map;

/**
 * One cell of a search form layout: a label over the item keys it shows.
 */
@Data
@NoArgsConstructor
public class WeaSearchConditionLayout implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    /** A layout that names no group is in the common group (its callers sort every layout by group). */
    private String groupId = "commonGroup";
    private String[] items;
    private boolean needQuickSearch;
    private boolean custom;
    private boolean hide;
    private boolean disableCustomConditions;
    private String colClassName;
    private Map<String, Object> helpTipProps;
    private String helpTip;
    private int labelSpan;

    public WeaSearchConditionLayout(String id, String label, String[] items) {
        this.id = id;
        this.label = label;
        this.items = items;
    }

    public WeaSearchConditionLayout(String id, String label, String[] items, boolean custom) {
        this(id, label, items);
        this.custom = custom;
    }

    public WeaSearchConditionLayout(String id, int labelSpan, String groupId, String[] items, boolean needQuickSearch) {
        this.id = id;
        this.labelSpan = labelSpan;
        this.groupId = groupId;
        this.items = items;
        this.needQuickSearch = needQuickSearch;
    }

    public WeaSearchConditionLayout(String id, String label, String groupId, String[] items) {
        this(id, label, items);
        this.groupId = groupId;
    }
}
