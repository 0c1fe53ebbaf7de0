/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultiple, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.metadata.Form;
import lombok.Data;

import java.io.Serializable;

/**
 * One of the several layouts of a form.
 */
@Data
public class FormLayoutMultiple implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Form form;
}
