/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultipleCopyParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param.layout.multiple;

import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form layout copy.
 */
@Data
public class FormLayoutMultipleCopyParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Long layoutId;
}
