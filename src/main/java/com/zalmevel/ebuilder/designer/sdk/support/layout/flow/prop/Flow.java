package com.zalmevel.ebuilder.designer.sdk.support.layout.flow.prop;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "flow" part of a layout config: the node and its relations in the layout tree. */
@Data
public class Flow {

    private String nodeId;

    private boolean canvas;

    private String parent;

    /**
     * Both collections start empty, so a new Flow has no null lists or maps.
     */
    private List<String> nodes = new ArrayList<>();

    private Map<String, String> linkedNodes = new HashMap<>();
}
