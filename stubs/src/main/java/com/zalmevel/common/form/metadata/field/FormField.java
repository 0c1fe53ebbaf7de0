/*
 * Stand-in for the form server (form metadata and data DTOs): FormField, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.field;

import lombok.Data;

import java.io.Serializable;

/**
 * A field of a form.
 */
@Data
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long formId;
}
