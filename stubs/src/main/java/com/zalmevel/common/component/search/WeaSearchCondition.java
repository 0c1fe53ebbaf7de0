/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchCondition, written from its callers in this repository.
 */
package com.zalmevel.common.component.search;

import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An advanced search form: groups, items by key, and rows of layout.
 */
@Data
@NoArgsConstructor
public class WeaSearchCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private List<WeaSearchConditionGroup> groups = new ArrayList<>();
    private Map<String, WeaSearchConditionItem> items = new LinkedHashMap<>();
    private List<List<WeaSearchConditionLayout>> layout = new ArrayList<>();
    /** Values of the items, by item key. */
    private Map<String, Object> data;

    public WeaSearchCondition(String id) {
        this.id = id;
    }
}
