package com.zalmevel.ebuilder.form.client.entity.mindmap;

import java.util.LinkedHashMap;

/**
 * A node of a mind map as the data source answers it (id, name, parent, children count and the
 * data shown), kept with the keys the data source gives.
 */
public class MindMapVo extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
