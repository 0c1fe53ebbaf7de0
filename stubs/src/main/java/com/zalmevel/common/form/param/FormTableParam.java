/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form table query.
 */
@Data
public class FormTableParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
