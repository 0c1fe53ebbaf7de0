package com.zalmevel.ebuilder.designer.sdk.support.layout.flow.prop;

import java.util.HashMap;

/** The "layout" part of a layout config: the component's designer properties, free keys. */
public class Layout extends HashMap<String, Object> {

    /**
     * HashMap is Serializable, so the subclass fixes its own serial version.
     */
    private static final long serialVersionUID = 1L;
}
