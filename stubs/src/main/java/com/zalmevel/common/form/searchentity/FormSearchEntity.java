/*
 * Stand-in for the form server (form metadata and data DTOs): FormSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.io.Serializable;

/**
 * Query of forms.
 */
@Data
public class FormSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
