/*
 * Stand-in for the form server (form metadata and data DTOs): FormViewRelateConfig, written from its callers in this repository.
 */
package com.zalmevel.common.form.relate.view;

import lombok.Data;

import java.io.Serializable;

/**
 * How a form relates to a view.
 */
@Data
public class FormViewRelateConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
