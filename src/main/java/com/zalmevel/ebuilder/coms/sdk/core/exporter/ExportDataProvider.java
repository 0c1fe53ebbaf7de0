package com.zalmevel.ebuilder.coms.sdk.core.exporter;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Source of a component data export: the columns, the rows page by page (iterator style) and, for
 * exports with one sheet per group, the group field and its values. A cell value is either plain
 * or a map {id/value, name/showName} (or a list of such maps).
 */
public interface ExportDataProvider {

    List<QueryField> getExportFields();

    /**
     * Iterator style: call next only while this returns true.
     */
    boolean hasNext();

    /** The rows of the next page. */
    List<Map<String, Object>> next();

    int getPageNo();

    int getTotalPage();

    /**
     * A long, while the page counts are ints.
     */
    long getTotalSize();

    /** The rows matching a condition (export of chosen rows). */
    List<Map<String, Object>> getDataByCondition(ConditionTreeDto conditionTreeDto);

    /** Whether values are turned into display text while reading. */
    void setNeedTransData(boolean needTransData);

    boolean isGroupExport();

    QueryField getGroupField();

    /** The values of the group field, one sheet each. */
    List<String> getGroupFieldData();

    /** Whether groups are told apart by display name (true) or by value. */
    boolean isGroupHasSameShowName();

    /** The key of a cell value: its display name (byShowName) or its id / value. */
    @SuppressWarnings("unchecked")
    static Object getDataValue(Object value, boolean byShowName) {
        // A map yields showName, else name (by display name), or id, else value. If both are
        // missing it yields "", never null.
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            Object v = byShowName ? first(map, "showName", "name") : first(map, "id", "value");
            return v == null ? "" : v;
        }
        if (value instanceof Collection) {
            // Each element is converted in turn and joined with commas:
            // [{id:1,name:"A"},{id:2,name:"B"}] gives "1,2", or "A,B" by name. A null element
            // becomes "null".
            return ((Collection<Object>) value).stream().map(v -> String.valueOf(getDataValue(v, byShowName)))
                    .collect(Collectors.joining(","));
        }
        // Plain values, null included, come back unchanged.
        return value;
    }

    /** Replaces every map / list cell of a row by its display text (or by its value when keepValue). */
    static void mapDataValueToShowValue(Map<String, Object> row, boolean keepValue) {
        if (row == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getValue() instanceof Map || entry.getValue() instanceof Collection) {
                // keepValue false writes display names. setValue changes the row in place without
                // resizing it, so the iteration stays valid.
                entry.setValue(getDataValue(entry.getValue(), !keepValue));
            }
        }
    }

    static Object first(Map<String, Object> map, String key, String otherKey) {
        // A key present with a null value falls through to otherKey; a non-null "" is kept.
        return map.get(key) != null ? map.get(key) : map.get(otherKey);
    }
}
