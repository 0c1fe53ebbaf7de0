package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;

/**
 * Finds the JSON of a field (by its fieldId) in a nested form layout.
 */
public class RecursiveGetFieldJsonByFieldId {

    /** The first object in the layout tree whose fieldId (or id) equals fieldId, or null. */
    public JSONObject getResult(JSONArray layout, String fieldId) {
        // A null layout or a null fieldId finds nothing.
        if (layout == null || fieldId == null) {
            return null;
        }
        for (Object item : layout) {
            JSONObject found = find(item, fieldId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The config of the field in the page layouts: the "config" of the found object, else the object. */
    public JSONObject getConfig(Collection<?> pageLayouts, String fieldId) {
        // The JSON round trip turns beans and maps into JSONObject and JSONArray, the only types
        // find walks.
        JSONArray layouts = JSON.parseArray(JSON.toJSONString(pageLayouts));
        JSONObject found = getResult(layouts, fieldId);
        if (found == null) {
            return null;
        }
        JSONObject config = found.getJSONObject("config");
        // A found object without a config is returned itself.
        return config != null ? config : found;
    }

    private JSONObject find(Object node, String fieldId) {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            // && binds tighter than ||, so a fieldId match counts on its own, while an id match
            // counts only when componentKey is present.
            if (fieldId.equals(obj.getString("fieldId")) || fieldId.equals(obj.getString("id")) && obj.containsKey("componentKey")) {
                return obj;
            }
            // The search is depth first in key order; an object's own match wins over anything
            // nested inside it.
            for (Object value : obj.values()) {
                JSONObject found = find(value, fieldId);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object value : (JSONArray) node) {
                JSONObject found = find(value, fieldId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
