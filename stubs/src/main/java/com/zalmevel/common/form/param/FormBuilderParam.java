/*
 * Stand-in for the form server (form metadata and data DTOs): FormBuilderParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of the form builder.
 */
@Data
public class FormBuilderParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
