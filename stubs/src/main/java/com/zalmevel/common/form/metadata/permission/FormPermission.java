/*
 * Stand-in for the form server (form metadata and data DTOs): FormPermission, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.permission;

import lombok.Data;

import java.io.Serializable;

/**
 * A permission of a form.
 */
@Data
public class FormPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
