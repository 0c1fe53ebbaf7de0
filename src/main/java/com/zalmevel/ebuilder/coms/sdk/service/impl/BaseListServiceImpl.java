package com.zalmevel.ebuilder.coms.sdk.service.impl;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Common part of the list component services: the component service plus list-specific query steps. */
public abstract class BaseListServiceImpl extends BaseServiceImpl {

    /**
     * The config of a component; a component nested in another one (parentCompId) is looked up
     * inside its parent's config, else stored on its own.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getComponentConfigByParentCompId(Long pageId, String compId, String parentCompId) {
        // A blank parent, or one equal to the component itself, means the component is stored on
        // its own.
        if (parentCompId != null && !parentCompId.isEmpty() && !parentCompId.equals(compId)) {
            Map<String, Object> parent = getComponentConfig(pageId, parentCompId);
            // A component not found inside the parent falls through to its own stored config.
            Object nested = findById(parent, compId);
            if (nested instanceof Map) {
                return (Map<String, Object>) nested;
            }
        }
        return getComponentConfig(pageId, compId);
    }

    /**
     * Extension (joined) fields of the dataset are filled in after the fetch, so the data service
     * cannot sort by them: order fields naming an extension field alias are taken out of the query.
     */
    @SuppressWarnings("unchecked")
    public void addJoinDtoByOrder(QueryDto queryDto, Map<String, Object> componentConfig) {
        if (queryDto == null || queryDto.getOrderFields() == null || componentConfig == null
                || !(componentConfig.get("dataset") instanceof Map)) {
            // Nothing to remove when there are no order fields, no config or no dataset map.
            return;
        }
        Object ext = ((Map<String, Object>) componentConfig.get("dataset")).get("dataExtConfig");
        if (!(ext instanceof List)) {
            return;
        }
        Set<String> aliases = new HashSet<>();
        for (Object item : (List<Object>) ext) {
            if (item instanceof Map && ((Map<String, Object>) item).get("fieldAlias") != null) {
                aliases.add(((Map<String, Object>) item).get("fieldAlias").toString());
            }
        }
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        // Matching the alias or the field id drops an order on an extension field whichever way it
        // is named. The list is changed in place, so queryDto itself changes.
        orderFields.removeIf(o -> aliases.contains(o.getFieldAlias()) || aliases.contains(o.getFieldId()));
    }

    @SuppressWarnings("unchecked")
    private static Object findById(Object node, String id) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            // Only a map with a "type" counts as a component, so other maps whose id happens to
            // match are passed over. Ids compare as text, so 12 and "12" match.
            if (id.equals(String.valueOf(map.get("id"))) && map.containsKey("type")) {
                return map;
            }
            // Depth first and the first hit wins; a map is checked before its children.
            for (Object value : map.values()) {
                Object found = findById(value, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                Object found = findById(item, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
