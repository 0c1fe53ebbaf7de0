package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The organization/permission data (roles, members) that an export carries for its records.
 */
@Component
public class PackingAuthUtil {

    /**
     * Public, because the same module name is needed to read back what cacheAuthMap writes.
     */
    public static final String CACHE_MODULE = "ebuilder-packing";

    /** Kept for half an hour, like the other packing caches. */
    private static final int CACHE_SECONDS = 1800;

    @Resource
    private BaseCache baseCache;

    /**
     * Drops the entries of tables that are exported but whose record (dataId, by the unique field or "id") is not in
     * the export: those records' permissions are not needed.
     */
    public static void filterAuthRole(List<ToResolveDataDto> auths, Map<String, List<Map<String, Object>>> dataMap) {
        // With either argument null, the list is left as it is.
        if (auths == null || dataMap == null) {
            return;
        }
        auths.removeIf(auth -> {
            List<Map<String, Object>> records = dataMap.get(auth.getTableName());
            // Entries of a table with no rows in dataMap, or without a dataId, are always kept.
            if (records == null || Util.isEmpty(auth.getDataId())) {
                return false;
            }
            // Without a unique field the record is matched by "id". The values are compared as
            // strings: dataId "42" is kept only if some row of that table has 42 in that field.
            String field = Util.null2String(auth.getUniqueFiled(), "id");
            return records.stream().noneMatch(r -> auth.getDataId().equals(Util.null2String(r.get(field))));
        });
    }

    /** Keeps one entry of each (service, table, record, field, auth type, auth id). */
    public static void filterRepeatAuths(List<ToResolveDataDto> auths) {
        if (auths == null) {
            return;
        }
        Set<List<String>> seen = new HashSet<>();
        // The six values form a List key; List equals and hashCode allow nulls. The first entry of
        // each key stays and later ones are removed in place.
        auths.removeIf(a -> !seen.add(java.util.Arrays.asList(a.getServerName(), a.getTableName(), a.getDataId(),
                a.getAuthField(), a.getAuthType(), a.getCurrentAuthId())));
    }

    /**
     * Keeps, of the permission entries, those whose table is exported in this task (by the export configs); l2 and l1
     * (when the caller's table reading ended and began) are not used.
     */
    public void orgMappingHandler(EbuilderPackingContext context, List<ToResolveDataDto> auths, List<ExportConfig> exportConfigs,
                                  long l2, long l1, Long taskId, Map<String, List<Map<String, Object>>> dataMap) {
        if (auths == null || exportConfigs == null) {
            return;
        }
        // Holds both table names and eIds, lower-cased, so an entry is kept when its table name
        // matches either one, ignoring case.
        Set<String> tables = new HashSet<>();
        exportConfigs.forEach(c -> {
            tables.add(Util.null2String(c.getTableName()).toLowerCase());
            tables.add(Util.null2String(c.getEId()).toLowerCase());
        });
        // Entries without a table name are never removed by this step.
        auths.removeIf(a -> a.getTableName() != null && !tables.contains(a.getTableName().toLowerCase()));
        // Both steps change the same list in place: records not in the export go first, then
        // duplicates.
        filterAuthRole(auths, dataMap);
        filterRepeatAuths(auths);
    }

    /** Caches the entries of the task, by table, for the packing of the other services. */
    public void cacheAuthMap(EbuilderPackingContext context, List<ToResolveDataDto> auths) {
        // With no entries nothing is written, so an earlier cache value under the same key stays
        // until it expires.
        if (auths == null || auths.isEmpty()) {
            return;
        }
        // A LinkedHashMap, so tables appear in the JSON in the order first seen. Entries without a
        // table go under the key null2String gives.
        Map<String, List<ToResolveDataDto>> byTable = new LinkedHashMap<>();
        auths.stream().filter(Objects::nonNull)
                .forEach(a -> byTable.computeIfAbsent(Util.null2String(a.getTableName()), k -> new ArrayList<>()).add(a));
        // One key per service and task, expiring after CACHE_SECONDS.
        baseCache.set(CACHE_MODULE, getAuthCacheKey(context), JSONUtil.stringify(byTable), CACHE_SECONDS);
    }

    public static String getAuthCacheKey(EbuilderPackingContext context) {
        // For service "svc" and task 7 this gives "packing_auth_svc_7".
        return "packing_auth_" + context.getServiceName() + "_" + context.getPackingTaskId();
    }
}
