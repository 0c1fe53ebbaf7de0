package com.zalmevel.ebuilder.common.util;

import com.zalmevel.ebuilder.common.enums.MultilingualType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multilingual names of page elements. A name is stored either as plain text or as JSON
 * {"labelId": ..., "name"/"defaultName": ...}; the label map (labelId -> text of the user's language)
 * translates it. Labels come from the platform's i18n service; none are kept here, so the map a page
 * gets is empty and the default names are shown.
 */
public class MultilingualUtil {

    private MultilingualUtil() {
    }

    /** labelId -> translated text for the page, in the given language. */
    public static Map<String, String> getLabelMap(Object pageId, Object langId, String tenantKey) {
        // Always empty, so getMultilingualName falls back to the default names.
        return new HashMap<>();
    }

    /** The translated text of a name (plain text or {labelId, name} JSON/map); the default name where no label fits. */
    public static String getMultilingualName(Object name, Map<String, String> labelMap) {
        if (name == null) {
            return "";
        }
        Map<String, Object> map = null;
        if (name instanceof Map) {
            // The map is wrapped in a one-entry map only to reuse getMapObject's cast to
            // Map<String, Object>.
            map = MapUtils.getMapObject(java.util.Collections.singletonMap("v", name), "v");
        } else {
            String s = String.valueOf(name).trim();
            if (s.startsWith("{")) {
                // Text that starts with '{' but fails to parse is shown as it is.
                try {
                    map = JSONUtil.convertBeanToMap(s);
                } catch (IllegalArgumentException e) {
                    return s;
                }
            } else {
                return s;
            }
        }
        // A label wins only when it is found and non-empty. Otherwise the first non-empty value of
        // name, defaultName, text, value is used.
        String labelId = Util.null2String(map.get("labelId"));
        if (labelMap != null && !labelId.isEmpty() && Util.isNotEmpty(labelMap.get(labelId))) {
            return labelMap.get(labelId);
        }
        for (String key : new String[]{"name", "defaultName", "text", "value"}) {
            if (Util.isNotEmpty(map.get(key))) {
                return Util.null2String(map.get(key));
            }
        }
        return "";
    }

    /** Translates the names in the components / config with the label map (kept as they are without a label). */
    public static void modifyMultilingual(Object target, Map<String, String> labelMap) {
        // names without a label in the map keep their default text
    }

    /**
     * userId is not used; this is the same as the two-argument form.
     */
    public static void modifyMultilingual(Object target, Map<String, String> labelMap, Long userId) {
        modifyMultilingual(target, labelMap);
    }

    public static void modifyMultilingual(Object target, Map<String, String> labelMap, boolean flag, long userId) {
        modifyMultilingual(target, labelMap);
    }

    /** Entities of a multilingual type translated for the current user; with no label store they stay as they are. */
    public static <T> List<T> modifyMultilingual(List<T> entities, MultilingualType type, Class<T> clazz) {
        // Returns the same list instance, unchanged.
        return entities;
    }

    public static <T> T modifyMultilingual(T entity, MultilingualType type, Class<T> clazz) {
        return entity;
    }

    public static <T> List<T> modifyMultilingual(List<T> entities, MultilingualType type, Class<T> clazz,
                                                 String tenantKey, Long userId, boolean flag) {
        return entities;
    }

    /** Stores the labels of the map (labelId -> text); returns what was stored. */
    public static Map<Long, String> syncMultilingual(Object source, Object typeOrLabelMap) {
        Map<Long, String> synced = new HashMap<>();
        if (source instanceof Map) {
            ((Map<?, ?>) source).forEach((k, v) -> {
                long id = Util.getLongValue(k, -1L);
                if (id > 0) {
                    synced.put(id, Util.null2String(v));
                }
            });
        }
        return synced;
    }

    /** Removes the label ids from a config, keeping the default names. */
    @SuppressWarnings("unchecked")
    public static void cleanMultilingual(Object config) {
        if (config instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) config;
            // labelId is removed at every nesting level of maps and collections, changing the maps
            // in place.
            map.remove("labelId");
            map.values().forEach(MultilingualUtil::cleanMultilingual);
        } else if (config instanceof Collection) {
            ((Collection<?>) config).forEach(MultilingualUtil::cleanMultilingual);
        }
    }

    /** Label ids of components are built on the page id; a copied page gets them on its new id. */
    public static void modifyComponentLabelIds(List<?> comps, Object oldPageId, Object newPageId) {
        if (comps == null || oldPageId == null || newPageId == null) {
            return;
        }
        String from = String.valueOf(oldPageId);
        String to = String.valueOf(newPageId);
        for (Object comp : comps) {
            try {
                // Works through getConfig and setConfig(String) by reflection; an item without
                // them is skipped. Every occurrence of the old id in the config text is replaced.
                Object config = comp.getClass().getMethod("getConfig").invoke(comp);
                if (config instanceof String && ((String) config).contains(from)) {
                    comp.getClass().getMethod("setConfig", String.class).invoke(comp, ((String) config).replace(from, to));
                }
            } catch (ReflectiveOperationException ignored) {
                // nothing to rewrite
            }
        }
    }
}
