/*
 * Stand-in for the form server (form metadata and data DTOs): FormCategory, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.catagory;

import lombok.Data;

import java.io.Serializable;

/**
 * A category of forms.
 */
@Data
public class FormCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
