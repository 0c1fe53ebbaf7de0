/*
 * Stand-in for the form server (form metadata and data DTOs): FormBuilderParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import java.util.Map;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of the form builder.
 */
@Data
public class FormBuilderParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Form form;
    /** The form's layout, as the designer saves it. */
    private FormLayoutVersion formLayout;
    private FormField formField;
    private Map<String, Object> customParam;
}
