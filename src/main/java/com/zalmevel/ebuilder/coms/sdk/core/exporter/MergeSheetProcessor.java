package com.zalmevel.ebuilder.coms.sdk.core.exporter;

import com.zalmevel.common.batch.entity.MergeSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Merged cells of an exported page: in each column marked "merge" in its header, runs of equal
 * consecutive values become one cell. Rows are counted from the sheet start: the header row, then
 * the rows of the pages before (index = rows already written).
 */
public final class MergeSheetProcessor {

    private MergeSheetProcessor() {
    }

    @SuppressWarnings("rawtypes")
    public static List<MergeSheet> processMerge(List<Map<String, Object>> rows, List<Map> headers, int index) {
        List<MergeSheet> result = new ArrayList<>();
        // Fewer than two rows cannot form a merge.
        if (rows == null || rows.size() < 2 || headers == null) {
            return result;
        }
        for (int col = 0; col < headers.size(); col++) {
            Map header = headers.get(col);
            // Only Boolean.TRUE counts; a string "true" does not.
            if (!Boolean.TRUE.equals(header.get("merge"))) {
                continue;
            }
            Object key = header.get("key");
            int start = 0;
            // i runs one past the last row, so the final run is closed on that extra pass.
            for (int i = 1; i <= rows.size(); i++) {
                // Null cells never merge, even with other nulls.
                boolean same = i < rows.size() && Objects.equals(rows.get(i).get(key), rows.get(start).get(key))
                        && rows.get(start).get(key) != null;
                if (!same) {
                    // A run of a single row gives no merge.
                    if (i - 1 > start) {
                        MergeSheet merge = new MergeSheet();
                        // Row 0 is the header. With index 10 and equal values in page rows 2 to 4,
                        // this gives firstRow 13 and lastRow 15. Runs never span two pages.
                        merge.setFirstRow(index + start + 1);
                        merge.setLastRow(index + i);
                        merge.setFirstCol(col);
                        merge.setLastCol(col);
                        result.add(merge);
                    }
                    start = i;
                }
            }
        }
        return result;
    }
}
