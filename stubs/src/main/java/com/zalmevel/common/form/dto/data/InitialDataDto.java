/*
 * Stand-in for the form server (form metadata and data DTOs): InitialDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import lombok.Data;

import java.io.Serializable;

/**
 * Initial values of a new form data row.
 */
@Data
public class InitialDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
