package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

import java.util.List;

/**
 * Multilingual labels (table i18n_cuslabel) in an export: exported only where the task asks for them.
 */
public class PackingMultilingualismUtil {

    public static final String LABEL_TABLE = "i18n_cuslabel";

    private PackingMultilingualismUtil() {
    }

    private static boolean isLabelTable(String tableName) {
        return tableName != null && LABEL_TABLE.equalsIgnoreCase(tableName.trim());
    }

    /** Whether the table is skipped: the label table where the task does not export multilingual data. */
    public static boolean hasExportMultilingualismDataCheckMethod(Object multilingualism, ExportConfig exportConfig) {
        if (exportConfig == null || !isLabelTable(exportConfig.getTableName())) {
            return false;
        }
        // A null flag counts as off.
        String flag = multilingualism == null ? "" : String.valueOf(multilingualism).trim();
        // Labels are exported only for "1" or "true" (any case, trimmed). An Integer 1 or
        // Boolean.TRUE also qualifies; "yes" does not.
        return !("1".equals(flag) || "true".equalsIgnoreCase(flag));
    }

    /** The where conditions of the label table also keep to the task's tenant. */
    public static List<String> limitPackingMultilingualism(EbuilderPackingContext packingContext, List<String> whereList,
                                                           String tableName) {
        // The tenant key is put into SQL text, so it is added only when it holds letters, digits,
        // "_" and "-". Otherwise the list comes back unchanged.
        if (!isLabelTable(tableName) || whereList == null || packingContext.getTenantKey() == null
                || !packingContext.getTenantKey().matches("[A-Za-z0-9_-]+")) {
            return whereList;
        }
        String tenant = " AND tenant_key = '" + packingContext.getTenantKey() + "'";
        // The list is changed in place and also returned. Example: "id > 0" for tenant t1 becomes
        // "id > 0 AND tenant_key = 't1'". Null or empty entries stay as they are.
        whereList.replaceAll(w -> w == null || w.isEmpty() ? w : w + tenant);
        return whereList;
    }
}
