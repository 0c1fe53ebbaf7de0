/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataOption, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.option;

import lombok.Data;

import java.io.Serializable;

/**
 * The chosen option of a select value of a form data row.
 */
@Data
public class FormDataOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dataId;
    private Long optionId;
}
