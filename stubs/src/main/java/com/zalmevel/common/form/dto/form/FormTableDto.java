/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.form;

import lombok.Data;

import java.io.Serializable;

/**
 * A table (main or detail) of a form.
 */
@Data
public class FormTableDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private String tableName;
}
