package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.DatabaseMocker;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Filters rows already read in memory by a filter tree (through {@link DatabaseMocker}). */
public final class DataFilterByFilterTreeUtil {

    private DataFilterByFilterTreeUtil() {
    }

    /** The rows matching the filter; all rows when there is no filter. primaryKey names the row key column. */
    public static List<Map<String, Object>> filter(String primaryKey, List<Map<String, Object>> rows, Dataset dataset, FilterTree filterTree) {
        // Null or empty input gives a new empty list, not the input.
        if (rows == null || rows.isEmpty()) {
            return new ArrayList<>();
        }
        if (filterTree == null || filterTree.isEmpty()) {
            // With no filter the same list comes back, so later changes to it reach the caller's
            // rows.
            return rows;
        }
        List<Map<String, Object>> result = new DatabaseMocker().select("*").from(rows, dataset).where(filterTree).get();
        // A null result from the mocker becomes an empty list.
        return result == null ? new ArrayList<>() : result;
    }
}
