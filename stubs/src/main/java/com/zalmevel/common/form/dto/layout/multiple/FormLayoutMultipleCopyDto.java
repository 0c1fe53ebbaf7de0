/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultipleCopyDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.layout.multiple;

import lombok.Data;

import java.io.Serializable;

/**
 * The outcome of copying a form layout.
 */
@Data
public class FormLayoutMultipleCopyDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
