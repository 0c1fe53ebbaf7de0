/*
 * Stand-in for the form server (form metadata and data DTOs): FormCommonField, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.field;

import lombok.Data;

import java.io.Serializable;

/**
 * A common (shared) field of forms.
 */
@Data
public class FormCommonField implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long layoutComponentId;
}
