/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableDeleteParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param.table;

import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form table delete.
 */
@Data
public class FormTableDeleteParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
