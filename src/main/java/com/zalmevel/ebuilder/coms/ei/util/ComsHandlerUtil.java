package com.zalmevel.ebuilder.coms.ei.util;

import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Reading and rewriting of component configs for export / import. */
public final class ComsHandlerUtil {

    private ComsHandlerUtil() {
    }

    /** The handler bean of a component type; null when no handler answers to it. */
    public static AbstractComponentHandler getHandler(String componentType) {
        // A null type finds no handler.
        if (componentType == null) {
            return null;
        }
        // Beans are looked up on every call. The first handler whose type equals the given one
        // exactly, case included, is returned.
        for (AbstractComponentHandler handler : EbuilderSpringUtils.getBeanProvider(AbstractComponentHandler.class)) {
            if (componentType.equals(handler.getComponentType())) {
                return handler;
            }
        }
        return null;
    }

    /** Title of a component config ("title" map value or plain title); "" when none. */
    @SuppressWarnings("unchecked")
    public static String getComponentTitle(Map<String, Object> config) {
        if (config == null) {
            return "";
        }
        Object title = config.get("title");
        // The title is either a map holding it under "value", as in {"value":"Orders"} giving
        // "Orders", or a plain value taken by toString.
        if (title instanceof Map) {
            return str(((Map<String, Object>) title).get("value"));
        }
        return str(title);
    }

    /** Name (or id) of the dataset of a component config; "" when none. */
    @SuppressWarnings("unchecked")
    public static String getDatasetName(Map<String, Object> config) {
        // Only a map-valued "dataset" counts. An empty "text" falls back to "id".
        if (config == null || !(config.get("dataset") instanceof Map)) {
            return "";
        }
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        String name = str(dataset.get("text"));
        return name.isEmpty() ? str(dataset.get("id")) : name;
    }

    /** Name of an event (its "name", else its type). */
    public static String getEventName(Map<String, Object> event) {
        if (event == null) {
            return "";
        }
        String name = str(event.get("name"));
        // A missing or empty name falls back to "type".
        return name.isEmpty() ? str(event.get("type")) : name;
    }

    /**
     * Id of the appearance style (appearance true) or of the component style of a config; the
     * styles are the "styles" list, the appearance one marked with category "appearance".
     */
    @SuppressWarnings("unchecked")
    public static String getStyleId(Map<String, Object> config, boolean appearance) {
        if (config == null || !(config.get("styles") instanceof List)) {
            return "";
        }
        // Non-map entries are skipped and the first matching style wins. Any category other than
        // exactly "appearance", missing included, counts as a component style.
        for (Object o : (List<Object>) config.get("styles")) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> style = (Map<String, Object>) o;
            boolean isAppearance = "appearance".equals(str(style.get("category")));
            if (isAppearance == appearance) {
                return str(style.get("id"));
            }
        }
        return "";
    }

    /** The application id an event group opens pages of ("appid" of a page link); -1 when none. */
    @SuppressWarnings("unchecked")
    public static Long getAppIdFromEventGroup(List<List<Map<String, Object>>> eventGroup) {
        if (eventGroup == null) {
            return -1L;
        }
        for (List<Map<String, Object>> group : eventGroup) {
            if (group == null) {
                continue;
            }
            // events may be nested one list deeper ([[[{...}]]]); pages() finds them at any depth
            for (Object event : (List<?>) group) {
                // Events are searched in list order, and the first usable app id is returned.
                Long appId = findAppId(event);
                if (appId != null) {
                    return appId;
                }
            }
        }
        return -1L;
    }

    /** Sets the app id on a dataset of the application (its id in datasetIds); true when changed. */
    public static boolean addAppIdToDataset(Map<String, Object> dataset, String appId, List<String> datasetIds) {
        // The dataset id is compared as text with datasetIds, so a numeric id 5 matches "5".
        if (dataset == null || datasetIds == null || !datasetIds.contains(str(dataset.get("id")))) {
            return false;
        }
        // Compared as text. When it already matches nothing is written and false is returned. The
        // value stored is the String given.
        if (Objects.equals(str(dataset.get("appId")), appId)) {
            return false;
        }
        dataset.put("appId", appId);
        return true;
    }

    /** Sets the app id on the page links of an event group that open pages in linkIds; true when changed. */
    @SuppressWarnings("unchecked")
    public static boolean addAppIdToEventGroup(List<List<Map<String, Object>>> eventGroup, String appId, List<String> linkIds) {
        // Page links hold the id under "appid", while datasets use "appId".
        boolean changed = false;
        if (eventGroup == null || linkIds == null) {
            return false;
        }
        for (List<Map<String, Object>> group : eventGroup) {
            if (group == null) {
                continue;
            }
            for (Object event : (List<?>) group) {
                for (Map<String, Object> page : pages(event)) {
                    // A page is changed only when its pageId is listed and its appid differs as
                    // text.
                    if (linkIds.contains(str(page.get("pageId"))) && !Objects.equals(str(page.get("appid")), appId)) {
                        page.put("appid", appId);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /** Sets the app id on the datasets of the search conditions of a config; true when changed. */
    @SuppressWarnings("unchecked")
    public static boolean addAppIdToSearchConditions(Map<String, Object> searchConditions, String appId, List<String> datasetIds) {
        // Condition values are either a map with a "dataset" map or a list of such maps; other
        // values are ignored.
        boolean changed = false;
        if (searchConditions == null) {
            return false;
        }
        for (Object value : searchConditions.values()) {
            if (value instanceof Map && ((Map<String, Object>) value).get("dataset") instanceof Map) {
                // |= does not short-circuit, so every matching dataset is updated even after an
                // earlier one changed.
                changed |= addAppIdToDataset((Map<String, Object>) ((Map<String, Object>) value).get("dataset"), appId, datasetIds);
            } else if (value instanceof List) {
                for (Object item : (List<Object>) value) {
                    if (item instanceof Map && ((Map<String, Object>) item).get("dataset") instanceof Map) {
                        changed |= addAppIdToDataset((Map<String, Object>) ((Map<String, Object>) item).get("dataset"), appId, datasetIds);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Empty, "-1" and non-numeric appid values are passed over: "abc" is skipped, "1001" gives
     * 1001.
     */
    private static Long findAppId(Object event) {
        for (Map<String, Object> page : pages(event)) {
            String appId = str(page.get("appid"));
            if (!appId.isEmpty() && !"-1".equals(appId)) {
                try {
                    return Long.parseLong(appId);
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        return null;
    }

    /** The page maps ("page" entries) anywhere inside an event. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pages(Object node) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A "page" key with a map value is taken and not searched further, so a page nested inside
        // a page is not found. Every other value is searched recursively.
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if ("page".equals(entry.getKey()) && entry.getValue() instanceof Map) {
                    result.add((Map<String, Object>) entry.getValue());
                } else {
                    result.addAll(pages(entry.getValue()));
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                result.addAll(pages(item));
            }
        }
        return result;
    }

    private static String str(Object o) {
        // Null gives "", anything else its toString.
        return o == null ? "" : o.toString();
    }
}
