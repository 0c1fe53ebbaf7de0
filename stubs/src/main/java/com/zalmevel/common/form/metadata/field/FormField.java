/*
 * Stand-in for the form server (form metadata and data DTOs): FormField, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.field;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;
}
