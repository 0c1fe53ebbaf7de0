package com.zalmevel.ebuilder.designer.api.rest.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/** A component of a page layout as other services see it. */
@Data
public class ComponentDto implements Serializable {

    /**
     * Change this when a field change breaks reading older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String pid;

    private String type;

    private Long layoutId;

    private Integer showOrder;

    /**
     * Values must themselves be serializable for the component to serialize.
     */
    private Map<String, Object> config;
}
