/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutVersion, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import lombok.Data;

import java.io.Serializable;

@Data
public class FormLayoutVersion implements Serializable {

    private static final long serialVersionUID = 1L;
}
