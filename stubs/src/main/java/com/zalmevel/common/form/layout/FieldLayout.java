/*
 * Stand-in for the form server (form metadata and data DTOs): FieldLayout, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import lombok.Data;

import java.io.Serializable;

/**
 * Where a field sits in a form layout.
 */
@Data
public class FieldLayout implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fieldId;
    private String layoutDetail;
    /** The layout (version) the field sits in. */
    private Long layoutId;
    /** The id of the component that holds the field (e.g. its complex field); null at the top. */
    private Long parentId;
}
