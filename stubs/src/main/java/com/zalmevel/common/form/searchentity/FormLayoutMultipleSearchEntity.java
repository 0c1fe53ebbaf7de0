/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultipleSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.io.Serializable;

/**
 * Query of form layouts.
 */
@Data
public class FormLayoutMultipleSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
