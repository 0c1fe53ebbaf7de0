/*
 * Stand-in for the form server (form metadata and data DTOs): ReplaceDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import lombok.Data;

import java.io.Serializable;

/**
 * A data replacement on a form.
 */
@Data
public class ReplaceDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
