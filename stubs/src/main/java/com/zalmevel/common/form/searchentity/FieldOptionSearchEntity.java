/*
 * Stand-in for the form server (form metadata and data DTOs): FieldOptionSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.io.Serializable;

/**
 * Query of field options.
 */
@Data
public class FieldOptionSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fieldId;
}
