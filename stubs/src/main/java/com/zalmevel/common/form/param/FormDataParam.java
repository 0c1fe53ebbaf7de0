/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import java.util.Map;
import com.zalmevel.common.form.data.FormData;
import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form data save.
 */
@Data
public class FormDataParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private FormData formData;
    private Long subFormId;
    private Map<String, Object> customParam;
}
