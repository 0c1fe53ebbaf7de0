package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for import steps that other services took part in.
 */
public class EbInstallerCrossServerUtils {

    private EbInstallerCrossServerUtils() {
    }

    /**
     * Records that came back from another service are copies: each is replaced by the record of the local data map
     * with the same primary key (of the table's config), so that changes reach the local data; records without a
     * local counterpart stay as they came.
     */
    public static Map<String, List<Map<String, Object>>> changeRecordAddr(Map<String, List<Map<String, Object>>> recordMap,
                                                                        Map<String, List<Map<String, Object>>> dataMap,
                                                                        Collection<ExportConfig> exportConfigs) {
        // On null input the record map itself is returned, not a copy.
        if (recordMap == null || dataMap == null) {
            return recordMap;
        }
        Map<String, String> pkByTable = new HashMap<>();
        if (exportConfigs != null) {
            for (ExportConfig config : exportConfigs) {
                // A config without a primary key uses "id"; of two configs with the same eId, the
                // later one wins.
                pkByTable.put(config.getEId(), Util.null2String(config.getPrimaryKey(), "id"));
            }
        }
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        recordMap.forEach((table, records) -> {
            List<Map<String, Object>> local = dataMap.get(table);
            if (local == null || records == null) {
                result.put(table, records);
                return;
            }
            // Tables without a config also match on "id".
            String pk = pkByTable.getOrDefault(table, "id");
            Map<String, Map<String, Object>> localByPk = new HashMap<>();
            // Keys are compared as strings; where two local records share a key, the first one is
            // used.
            local.forEach(r -> localByPk.putIfAbsent(Util.null2String(r.get(pk)), r));
            List<Map<String, Object>> changed = new ArrayList<>();
            for (Map<String, Object> r : records) {
                Map<String, Object> same = localByPk.get(Util.null2String(r.get(pk)));
                // The order and number of records stay as they came; only matched entries point to
                // the local record.
                changed.add(same == null ? r : same);
            }
            result.put(table, changed);
        });
        return result;
    }
}
