/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableSaveResult, written from its callers in this repository.
 */
package com.zalmevel.common.form.result.form.table;

import lombok.Data;

import java.io.Serializable;

/**
 * Outcome of a form table save.
 */
@Data
public class FormTableSaveResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
}
