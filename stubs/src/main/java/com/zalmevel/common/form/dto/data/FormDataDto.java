/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import lombok.Data;

import java.io.Serializable;

/**
 * Form data as passed between servers.
 */
@Data
public class FormDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
