package com.zalmevel.ebuilder.common.util;

import com.zalmevel.ebuilder.common.variable.DynamicParamsBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces system variables ({userid}, {date}, ...) in a text, for the current user and tenant
 * (the work is done by {@link DynamicParamsBuilder}).
 */
public class SystemVariableUtil {

    private SystemVariableUtil() {
    }

    public static String replace(Object text) {
        if (text == null) {
            return null;
        }
        String s = String.valueOf(text);
        if (!s.contains("{") || !s.contains("}")) {
            return s;
        }
        return DynamicParamsBuilder.parse(s);
    }

    /** With {@code trim}: the result is trimmed (number conditions). */
    public static String replace(String text, boolean trim) {
        String s = replace(text);
        return trim && s != null ? s.trim() : s;
    }

    /**
     * Replaces the variables of a text for the given user and tenant: the organisation and login-user
     * variables, the date variables, then {key} (also written {"key"}) by the value of key in dataInfo
     * (the fields of a data row, by field id and name). A variable with no value stays as it is.
     */
    public static String replace(String text, Map<String, String> dataInfo, Long employeeId, String tenantKey) {
        if (text == null) {
            return null;
        }
        if (!text.contains("{") || !text.contains("}")) {
            return text;
        }
        String unquoted = text.replaceAll("\\{\"([^\"{}]+)\"\\}", "{$1}");
        String result = new DynamicParamsBuilder().build(unquoted, dataInfo == null ? Collections.emptyMap() : dataInfo,
                Collections.emptyMap(), employeeId, tenantKey).get();
        // nothing replaced: the text as it was given
        return unquoted.equals(result) ? text : result;
    }

    /** Replaces {targetId} by the given id, then the system variables; no text (no custom select): the id itself. */
    public static String replaceByTargetId(String text, Object targetId) {
        if (Util.isEmpty(text)) {
            return Util.null2String(targetId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("targetId", Util.null2String(targetId));
        return new DynamicParamsBuilder().build(text, params).get();
    }
}
