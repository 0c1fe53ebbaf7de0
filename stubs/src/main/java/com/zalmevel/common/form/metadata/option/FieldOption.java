/*
 * Stand-in for the form server (form metadata and data DTOs): FieldOption, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.option;

import lombok.Data;

import java.io.Serializable;

/**
 * An option of a select field.
 */
@Data
public class FieldOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long fieldId;
}
