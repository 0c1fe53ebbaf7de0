/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataLog, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.log;

import lombok.Data;

import java.io.Serializable;

/**
 * A change log entry of a form data row.
 */
@Data
public class FormDataLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Long dataId;
}
