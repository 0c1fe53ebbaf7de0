/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.io.Serializable;

/**
 * Query of form data.
 */
@Data
public class FormDataSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
