/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultiple, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormLayoutMultiple implements Serializable {

    private static final long serialVersionUID = 1L;
}
