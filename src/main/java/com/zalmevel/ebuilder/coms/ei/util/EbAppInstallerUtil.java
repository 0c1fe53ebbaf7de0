package com.zalmevel.ebuilder.coms.ei.util;

import com.zalmevel.common.ei.bean.IeSpecialLink;
import com.zalmevel.ebuilder.common.util.SourceCodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of application installation. */
public final class EbAppInstallerUtil {

    /** Table of the applications, whose id map translates application ids at installation. */
    public static final String APP_TABLE = "ebda_app";

    private EbAppInstallerUtil() {
    }

    /**
     * The special link of a value that holds an application id: on installation the id is replaced
     * through the id map of the application table.
     */
    public static List<IeSpecialLink> generateDefaultIeIeSpecialLink(String appId) {
        IeSpecialLink link = new IeSpecialLink();
        link.setTableName(new ArrayList<>(Collections.singletonList(APP_TABLE)));
        List<IeSpecialLink> links = new ArrayList<>();
        links.add(link);
        return links;
    }

    /** Ids shorter than this are not rewritten in source code (they would hit plain numbers). */
    private static final int MIN_ID_LENGTH = 6;

    /**
     * On installation, rewrites the old ids that the page source code (JS) of the rows of pageTableName
     * holds into the new ones: every source code value (a column or JSON key source_code / sourceCode, at
     * any depth of a JSON value) gets each old id of idMap (table -> old id -> new id) replaced by its new
     * id; wholeWord replaces whole words only (an id inside a longer number stays).
     */
    public static void handleSourceCode(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap,
                                        String tenantKey, Long employeeId, boolean wholeWord, String pageTableName) {
        if (dataMap == null || idMap == null || pageTableName == null) {
            return;
        }
        List<Map<String, Object>> rows = dataMap.get(pageTableName);
        if (rows == null || rows.isEmpty()) {
            return;
        }
        // The id maps of all tables merge into one old -> new map. If two tables share an old id,
        // the table iterated later wins.
        Map<String, String> ids = new HashMap<>();
        for (Map<Object, Object> tableIds : idMap.values()) {
            if (tableIds == null) {
                continue;
            }
            tableIds.forEach((oldId, newId) -> {
                // Short ids and ids that stay the same are dropped. For example, 12 -> 99 is
                // skipped, because "12" would also match inside unrelated numbers in the script.
                if (oldId != null && newId != null && String.valueOf(oldId).length() >= MIN_ID_LENGTH
                        && !String.valueOf(oldId).equals(String.valueOf(newId))) {
                    ids.put(String.valueOf(oldId), String.valueOf(newId));
                }
            });
        }
        // With nothing to replace, the rows are left untouched.
        if (ids.isEmpty()) {
            return;
        }
        for (Map<String, Object> row : rows) {
            replaceSourceCode(row, ids, wholeWord);
        }
    }

    @SuppressWarnings("unchecked")
    private static void replaceSourceCode(Map<String, Object> values, Map<String, String> ids, boolean wholeWord) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            // The key check ignores case and underscores, so source_code, sourceCode and
            // SOURCECODE all match. Only string values are rewritten.
            if (value instanceof String && isSourceCodeKey(e.getKey())) {
                // The value is replaced through the entry, so the rows of dataMap change in place.
                e.setValue(wholeWord ? SourceCodeUtil.modifyCompIdsByRegEx((String) value, ids)
                        : SourceCodeUtil.modifyCompIds((String) value, ids));
            } else if (value instanceof Map) {
                replaceSourceCode((Map<String, Object>) value, ids, wholeWord);
            } else if (value instanceof List) {
                // Inside lists only maps are searched; strings directly in a list are not
                // rewritten, even under a source code key.
                for (Object item : (List<Object>) value) {
                    if (item instanceof Map) {
                        replaceSourceCode((Map<String, Object>) item, ids, wholeWord);
                    }
                }
            }
        }
    }

    private static boolean isSourceCodeKey(String key) {
        return key != null && key.replace("_", "").equalsIgnoreCase("sourcecode");
    }
}
