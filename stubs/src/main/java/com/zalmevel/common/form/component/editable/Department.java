/*
 * Stand-in for the form server (form metadata and data DTOs): Department, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.editable;

import lombok.Data;

import java.io.Serializable;

@Data
public class Department implements Serializable {

    private static final long serialVersionUID = 1L;
}
