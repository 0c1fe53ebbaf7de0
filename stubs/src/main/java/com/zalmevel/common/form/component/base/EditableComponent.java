/*
 * Stand-in for the form server (form metadata and data DTOs): EditableComponent, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

import lombok.Data;

import java.io.Serializable;

@Data
public class EditableComponent implements Serializable {

    private static final long serialVersionUID = 1L;
}
