/*
 * Stand-in for the form server (form metadata and data DTOs): FormParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import java.util.Map;
import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form call.
 */
@Data
public class FormParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Long dataId;
    private Long layoutId;
    private Map<String, Object> customParam;
}
