/*
 * Holds two lists of filter entries, common and quick, each entry a loose key-value map. The
 * section counts as configured when either list has at least one entry.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 过滤参数
 */
public class KanbanFilterConfig extends KanbanBaseConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private, so classes in this package can read and replace both lists without the
     * accessors.
     */
    List<Map<String,Object>> commonFilters=new ArrayList<>();
    List<Map<String,Object>> quickFilters=new ArrayList<>();

    public List<Map<String, Object>> getCommonFilters() {
        return commonFilters;
    }

    public void setCommonFilters(List<Map<String, Object>> commonFilters) {
        this.commonFilters = commonFilters;
    }

    public List<Map<String, Object>> getQuickFilters() {
        return quickFilters;
    }

    public void setQuickFilters(List<Map<String, Object>> quickFilters) {
        this.quickFilters = quickFilters;
    }

    @Override
    public boolean isConfigured() {
        // Needs both lists to be non-null; setting either to null makes this throw.
        return !commonFilters.isEmpty() || !quickFilters.isEmpty();
    }
}
