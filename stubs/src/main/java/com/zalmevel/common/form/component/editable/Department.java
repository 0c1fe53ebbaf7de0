/*
 * Stand-in for the form server (form metadata and data DTOs): Department, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.editable;

import com.zalmevel.common.form.component.base.EditableComponent;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The department component, also the department of an employee.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Department extends EditableComponent {

    private static final long serialVersionUID = 1L;
}
