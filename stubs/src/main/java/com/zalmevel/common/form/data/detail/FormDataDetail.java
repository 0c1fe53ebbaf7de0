/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataDetail, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.detail;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormDataDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}
