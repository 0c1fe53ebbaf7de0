/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableSaveResult, written from its callers in this repository.
 */
package com.zalmevel.common.form.result.form.table;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormTableSaveResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
