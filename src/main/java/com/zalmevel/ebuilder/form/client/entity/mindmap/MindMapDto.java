package com.zalmevel.ebuilder.form.client.entity.mindmap;

import java.util.LinkedHashMap;

/**
 * Request for mind map data: the source type and the other parameters of the component, kept
 * with the keys the page sends.
 */
public class MindMapDto extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Any stored type is turned into text; a missing key gives null, not "null".
     */
    public String getSourceType() {
        Object v = get("sourceType");
        return v == null ? null : String.valueOf(v);
    }

    public void setSourceType(String sourceType) {
        // Stored in the map itself, so it travels with the other page keys.
        put("sourceType", sourceType);
    }
}
