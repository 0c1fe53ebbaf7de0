/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableDeleteResult, written from its callers in this repository.
 */
package com.zalmevel.common.form.result.form.table;

import lombok.Data;

import java.io.Serializable;

/**
 * Outcome of a form table delete.
 */
@Data
public class FormTableDeleteResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
}
