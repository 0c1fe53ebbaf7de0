package com.zalmevel.ebuilder.common.util;

import java.util.List;
import java.util.Map;

/**
 * Text replacement for copied pages and SQL conditions.
 */
public class ReplaceUtil {

    private ReplaceUtil() {
    }

    /** Replaces each key of the map by its value (longest keys first, so ids that contain others are safe). */
    public static String replace(String text, Map<?, ?> replacements) {
        if (Util.isEmpty(text) || replacements == null || replacements.isEmpty()) {
            return text;
        }
        String result = text;
        List<Map.Entry<?, ?>> entries = new java.util.ArrayList<>(replacements.entrySet());
        // Longest keys go first, so with keys "12" and "123", "123" is replaced before "12" can
        // cut into it. A null key sorts as "".
        entries.sort((a, b) -> Util.null2String(b.getKey()).length() - Util.null2String(a.getKey()).length());
        for (Map.Entry<?, ?> e : entries) {
            String key = Util.null2String(e.getKey());
            // Empty keys and null values are skipped. String.replace with an empty key would put
            // the value between every two characters.
            if (!key.isEmpty() && e.getValue() != null) {
                result = result.replace(key, String.valueOf(e.getValue()));
            }
        }
        return result;
    }

    /**
     * Prepares a user-written SQL condition: the system variables are replaced and, with {@code decode}, URL
     * escapes are decoded; whitespace runs become one space.
     */
    public static String formatSql(boolean decode, String sql) {
        if (Util.isEmpty(sql)) {
            return sql;
        }
        String s = sql;
        if (decode) {
            try {
                // A malformed escape such as a lone "%" makes decode throw, and the text then goes
                // on undecoded. Note that "+" decodes to a space.
                s = java.net.URLDecoder.decode(s, "UTF-8");
            } catch (Exception ignored) {
                // keep the text as it is
            }
        }
        // Variables are replaced after decoding, so an encoded brace (%7B) still opens a variable.
        s = SystemVariableUtil.replace(s);
        // Whitespace runs are collapsed everywhere, including inside quoted SQL literals.
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * Replaces the system variables in the config of each component (objects with getConfig/setConfig).
     */
    public static void replaceComsVariable(List<?> comps, Long userId, String tenantKey) {
        if (comps == null) {
            return;
        }
        for (Object comp : comps) {
            try {
                java.lang.reflect.Method getter = comp.getClass().getMethod("getConfig");
                Object config = getter.invoke(comp);
                // Only a text config containing "{" goes through the builder. Other configs are
                // left as they are.
                if (config instanceof String && ((String) config).contains("{")) {
                    String replaced = new com.zalmevel.ebuilder.common.variable.DynamicParamsBuilder()
                            .build((String) config, userId, tenantKey).get();
                    comp.getClass().getMethod("setConfig", String.class).invoke(comp, replaced);
                }
            } catch (ReflectiveOperationException e) {
                // a component without a text config has nothing to replace
            }
        }
    }
}
