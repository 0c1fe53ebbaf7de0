/*
 * Stand-in for the platform export-import (ei) library: EiMapUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import cn.hutool.core.map.CaseInsensitiveMap;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps of table data of export-import.
 */
public final class EiMapUtils {

    private EiMapUtils() {
    }

    /** The rows; with allKey their keys (column names) match in any letter case. */
    public static List<Map<String, Object>> convertListEiMap(List<Map<String, Object>> rows, ExportConfig config, boolean allKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (rows != null) {
            rows.forEach(r -> result.add(allKey ? new CaseInsensitiveMap<>(r) : r));
        }
        return result;
    }

    /** The rows of the config's table (its eid, else its table name) in the table data, as above. */
    public static List<Map<String, Object>> convertListEiMap(Map<String, List<Map<String, Object>>> dataMap, ExportConfig config,
                                                             boolean allKey) {
        Map<String, List<Map<String, Object>>> tables = new CaseInsensitiveMap<>(dataMap == null ? new CaseInsensitiveMap<>() : dataMap);
        List<Map<String, Object>> rows = tables.get(config.getEId());
        return convertListEiMap(rows != null ? rows : tables.get(config.getTableName()), config, allKey);
    }

    /** The table data (table -> rows) of a data file written with {@link CompressUtils#gzipObjToByte}. */
    public static Map<String, List<Map<String, Object>>> toMergeByteFile(File file) {
        return toMergeByteFile(file, null);
    }

    /** As {@link #toMergeByteFile(File)}, only the given tables (all when null). */
    @SuppressWarnings("unchecked")
    public static Map<String, List<Map<String, Object>>> toMergeByteFile(File file, List<String> tableNames) {
        Map<String, List<Map<String, Object>>> result = new CaseInsensitiveMap<>();
        if (file == null || !file.exists()) {
            return result;
        }
        try {
            Object data = CompressUtils.unGzipObjByteToObj(Files.readAllBytes(file.toPath()));
            if (data instanceof Map) {
                ((Map<String, List<Map<String, Object>>>) data).forEach((table, rows) -> {
                    if (tableNames == null || tableNames.stream().anyMatch(t -> t.equalsIgnoreCase(table))) {
                        result.computeIfAbsent(table, k -> new ArrayList<>()).addAll(rows);
                    }
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }
}
