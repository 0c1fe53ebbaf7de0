/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionItemUtil, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Ready-made search form items.
 */
public final class WeaSearchConditionItemUtil {

    private WeaSearchConditionItemUtil() {
    }

    /** A select of the text match types, "contains" chosen. */
    public static WeaSearchConditionItem getIncludeItem() {
        List<WeaSearchConditionOption> options = new ArrayList<>();
        options.add(new WeaSearchConditionOption("like", "包含"));
        options.add(new WeaSearchConditionOption("notLike", "不包含"));
        options.add(new WeaSearchConditionOption("eq", "等于"));
        options.add(new WeaSearchConditionOption("neq", "不等于"));
        WeaSearchConditionItem item = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
        item.setOptions(options);
        item.setValue("like");
        return item;
    }
}
