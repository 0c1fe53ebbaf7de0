/*
 * Stand-in for the form server (form metadata and data DTOs): FdRealDetailOptionParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param.real;

import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of an option added to a detail field.
 */
@Data
public class FdRealDetailOptionParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
