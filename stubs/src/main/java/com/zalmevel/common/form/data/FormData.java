/*
 * Stand-in for the form server (form metadata and data DTOs): FormData, written from its callers in this repository.
 */
package com.zalmevel.common.form.data;

import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import lombok.Data;

import java.io.Serializable;

/**
 * One data row of a form.
 */
@Data
public class FormData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Form form;
    private FormLayoutVersion formLayout;
}
