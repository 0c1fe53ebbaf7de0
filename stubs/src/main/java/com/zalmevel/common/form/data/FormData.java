/*
 * Stand-in for the form server (form metadata and data DTOs): FormData, written from its callers in this repository.
 */
package com.zalmevel.common.form.data;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormData implements Serializable {

    private static final long serialVersionUID = 1L;
}
