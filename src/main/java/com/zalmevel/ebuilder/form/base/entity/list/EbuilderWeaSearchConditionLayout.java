/*
 * Adds a field order and a hidden-for-others flag to WeaSearchConditionLayout; each constructor
 * only forwards its arguments to the matching parent constructor.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;

public class EbuilderWeaSearchConditionLayout extends WeaSearchConditionLayout {
    /**
     * An Integer, so it stays null until set, unlike hiddenForOther, which starts false.
     */
    private Integer fieldOrder;
    private boolean hiddenForOther;

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    /**
     * Uses the get prefix on a boolean; Jackson still maps it to property hiddenForOther.
     */
    public boolean getHiddenForOther() {
        return hiddenForOther;
    }

    public void setHiddenForOther(boolean hiddenForOther) {
        this.hiddenForOther = hiddenForOther;
    }

    public EbuilderWeaSearchConditionLayout(String id, String label, String[] items) {
        super(id, label, items);
    }

    public EbuilderWeaSearchConditionLayout(String id, String label, String[] items, boolean custom) {
        super(id, label, items, custom);
    }

    public EbuilderWeaSearchConditionLayout(String id, String label, String groupId, String[] items) {
        super(id, label, groupId, items);
    }

    public EbuilderWeaSearchConditionLayout(String id, int labelSpan, String groupId, String[] items, boolean needQuickSearch) {
        super(id, labelSpan, groupId, items, needQuickSearch);
    }

    /**
     * Runs the parent's no-argument constructor and leaves both added fields at their defaults.
     */
    public EbuilderWeaSearchConditionLayout() {
    }
}
