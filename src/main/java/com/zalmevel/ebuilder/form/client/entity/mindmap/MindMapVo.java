package com.zalmevel.ebuilder.form.client.entity.mindmap;

import java.util.LinkedHashMap;

/**
 * A node of a mind map as the data source answers it (id, name, parent, children count and the
 * data shown), kept with the keys the data source gives.
 */
public class MindMapVo extends LinkedHashMap<String, Object> {

    /**
     * There are no getters; readers take values from the map by key, so the keys must stay spelled
     * as below.
     */
    private static final long serialVersionUID = 1L;

    /** The node id: the tree node's id and the data id, joined by "_". */
    public void setId(String id) {
        put("id", id);
    }

    /** The id of the parent node ("0_0" for the top). */
    public void setParentid(String parentid) {
        // Top nodes use "0_0": the same two-part shape, with both parts 0.
        put("parentid", parentid);
    }

    /** The level of the node in the tree. */
    public void setFloor(int floor) {
        // Stored as a boxed Integer in the map.
        put("floor", floor);
    }

    /** The shown field values of the node as JSON text. */
    public void setContent(String content) {
        put("content", content);
    }

    /** The parameters of the node's click actions. */
    public void setCustomParameters(java.util.Map<String, Object> customParameters) {
        // The map is stored as given, not copied, so later changes to it show here.
        put("customParameters", customParameters);
    }
}
