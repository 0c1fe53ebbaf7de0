/*
 * Stand-in for the form server (form metadata and data DTOs): FormTemplateRelateFieldDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.datasource;

import lombok.Data;

import java.io.Serializable;

/**
 * A field a form template relates.
 */
@Data
public class FormTemplateRelateFieldDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
