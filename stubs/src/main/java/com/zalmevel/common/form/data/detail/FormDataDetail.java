/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataDetail, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.detail;

import com.zalmevel.common.form.data.FormData;
import lombok.Data;

import java.io.Serializable;

/**
 * A detail (sub-table) row of a form data row.
 */
@Data
public class FormDataDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private FormData formData;
}
