/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutVersion, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.metadata.Form;
import lombok.Data;

import java.io.Serializable;

/**
 * A version of a form layout.
 */
@Data
public class FormLayoutVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Form form;
}
