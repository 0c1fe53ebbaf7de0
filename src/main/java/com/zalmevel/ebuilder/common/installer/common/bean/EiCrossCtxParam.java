/*
 * Bundles one task's state for the current server: its context, export configs by key, id
 * mappings, per-key row lists for data, inserts and updates, and string mappings.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.common.ei.config.ExportConfig;
import lombok.Builder;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Outside this package, instances come only from builder(), because Lombok's generated constructor
 * is package-private.
 */
@Data
@Builder
public class EiCrossCtxParam {
    private String taskId;
    private String newExportId;
    private String nowServerName;
    private SystemEiEachServerContext nowServerEiCacheContext;
    private Map<String, ExportConfig> nowServerConfigMap;
    private Map<String, Map<Object, Object>> idMap;
    private Map<String, List<Map<String, Object>>> dataMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, String> strMappingMap;
}
