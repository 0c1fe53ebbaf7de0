package com.zalmevel.ebuilder.coms.sdk.core.field.converter;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.fields.FieldTypeDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Display conversion of the values of joined (extension) fields. */
public final class FieldConverterUtil {

    private FieldConverterUtil() {
    }

    /** True for reference (browser) fields: a browser type, or a browser / employee component. */
    public static boolean isBrowser(FieldTypeDto type) {
        if (type == null) {
            return false;
        }
        if (type.getBrowserType() != null && !type.getBrowserType().isEmpty()) {
            return true;
        }
        String comp = type.getCompType() == null ? "" : type.getCompType();
        // "Browser" is matched as a substring and is case-sensitive. "Employee" and "Department"
        // must match exactly.
        return comp.contains("Browser") || "Employee".equals(comp) || "Department".equals(comp);
    }

    /** The display entries of every referenced id in the values: id -> {id, name}. */
    public static Map<String, Object> batchConvert(List<Object> values, FieldTypeDto type) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (values == null) {
            return result;
        }
        for (Object value : values) {
            if (value == null) {
                continue;
            }
            // Values are split on commas and ids trimmed: ["3, 5", "5"] gives the keys "3" and
            // "5". The first entry for an id is kept.
            for (String id : value.toString().split(",")) {
                if (!id.trim().isEmpty()) {
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("id", id.trim());
                    entry.put("name", id.trim());
                    result.putIfAbsent(id.trim(), entry);
                }
            }
        }
        return result;
    }

    /** The display form of a value: for browser fields the list of its entries, else the value. */
    public static Object convert(Object value, FieldTypeDto type, Map<String, Object> browserData) {
        // Null values and non-reference fields come back unchanged.
        if (value == null || !isBrowser(type)) {
            return value;
        }
        List<Object> entries = new ArrayList<>();
        // "3, 5" gives two entries. A blank value gives an empty list, not null.
        for (String id : value.toString().split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Object entry = browserData == null ? null : browserData.get(id.trim());
            // An id missing from browserData shows as {id, name} with both set to the id.
            if (entry == null) {
                Map<String, Object> plain = new HashMap<>();
                plain.put("id", id.trim());
                plain.put("name", id.trim());
                entry = plain;
            }
            entries.add(entry);
        }
        return entries;
    }
}
