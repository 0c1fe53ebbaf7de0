/*
 * Stand-in for the form server (form metadata and data DTOs): FormStyle, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.style;

import lombok.Data;

import java.io.Serializable;

/**
 * The style of a form layout.
 */
@Data
public class FormStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long layoutId;
}
