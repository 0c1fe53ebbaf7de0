// Stand-in for I18nMultilangsetUtil of the platform i18n library (common.i18n) (not in this repository); members as the parts use them.
package com.zalmevel.common.i18n.tool.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts in several languages. A text may carry its translations inline, written ~`~`<langId> text`~`<langId> text`~`~;
 * translations may also be stored per (module, field, target id, language) in this program's memory.
 */
public class I18nMultilangsetUtil {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> DEFAULTS = new ConcurrentHashMap<>();

    private static String key(String module, String field, Object targetId, int langId) {
        return module + ":" + field + ":" + targetId + ":" + langId;
    }

    /** The text in the language: an inline translation, else a stored one, else the text as it is. */
    private static String pick(String original, String module, String field, int langId, Long targetId) {
        if (original != null && original.startsWith("~`~`") && original.endsWith("`~`~")) {
            String body = original.substring(4, original.length() - 4);
            String first = null;
            for (String part : body.split("`~`")) {
                int sp = part.indexOf(' ');
                if (sp <= 0) {
                    continue;
                }
                if (first == null) {
                    first = part.substring(sp + 1);
                }
                if (part.substring(0, sp).equals(String.valueOf(langId))) {
                    return part.substring(sp + 1);
                }
            }
            return first == null ? original : first;
        }
        String stored = targetId == null ? null : TRANSLATIONS.get(key(module, field, targetId, langId));
        return stored != null ? stored : original;
    }

    public static String replaceMultilangsetData(String original, String module, String field, int langId, String tenantKey, Long targetId) {
        return pick(original, module, field, langId, targetId);
    }

    public static Map<Long, String> replaceMultilangsetData(Map<Long, String> originals, String module, String field, int langId, String tenantKey) {
        Map<Long, String> result = new HashMap<>();
        if (originals != null) {
            originals.forEach((id, text) -> result.put(id, pick(text, module, field, langId, id)));
        }
        return result;
    }

    public static String replaceMultilangsetData4Set(String original, String module, String field, int langId, String tenantKey, Long labelId) {
        return pick(original, module, field, langId, labelId);
    }

    /** Stores the default (source-language) texts by key. */
    public static Boolean syncMultilangsetDefaultValue(String module, String field, Map<String, String> values) {
        if (values == null) {
            return Boolean.FALSE;
        }
        values.forEach((k, v) -> DEFAULTS.put(module + ":" + field + ":" + k, v));
        return Boolean.TRUE;
    }

    public static Boolean syncMultilangsetMultilineDefaultValue(String module, String field, Map<String, String> values) {
        return syncMultilangsetDefaultValue(module, field, values);
    }

    /** Copies the stored translations of one target to another; answers the new target id. */
    public static Long copyMultiLangSet(String module, String tenantKey, String field, Long fromId, Long toId) {
        String prefix = module + ":" + field + ":" + fromId + ":";
        new HashMap<>(TRANSLATIONS).forEach((k, v) -> {
            if (k.startsWith(prefix)) {
                TRANSLATIONS.put(module + ":" + field + ":" + toId + ":" + k.substring(prefix.length()), v);
            }
        });
        return toId;
    }

    /** The stored translations of one target's field, by language id. */
    public static Map<String, String> getMultilangsetData(String module, String field, Object targetId) {
        String prefix = module + ":" + field + ":" + targetId + ":";
        Map<String, String> result = new HashMap<>();
        TRANSLATIONS.forEach((k, v) -> {
            if (k.startsWith(prefix)) {
                result.put(k.substring(prefix.length()), v);
            }
        });
        return result;
    }

    /** Stores the translations of one target's field (language id to text); an empty text drops the language. */
    public static void saveMultilangsetData(String module, String field, Object targetId, Map<String, String> texts) {
        if (texts == null) {
            return;
        }
        texts.forEach((langId, text) -> {
            String k = module + ":" + field + ":" + targetId + ":" + langId;
            if (text == null || text.isEmpty()) {
                TRANSLATIONS.remove(k);
            } else {
                TRANSLATIONS.put(k, text);
            }
        });
    }
}
