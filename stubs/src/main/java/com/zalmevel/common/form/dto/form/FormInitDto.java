/*
 * Stand-in for the form server (form metadata and data DTOs): FormInitDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.form;

import com.zalmevel.common.form.metadata.Form;
import lombok.Data;

import java.io.Serializable;

/**
 * What a new form starts from.
 */
@Data
public class FormInitDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Form form;
    private boolean physicalTable;
}
