/*
 * Stand-in for the form server (form metadata and data DTOs): EditableComponent, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A component that holds a value of a form field.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EditableComponent extends Component {

    private static final long serialVersionUID = 1L;

    /** The id of the form field the component holds the value of (as text). */
    private String fieldId;
    private String title;
    /** The id of the detail form the component sits in; empty for the main form. */
    private String subFormId;
    private String templateId;
    private Boolean isUnique;
}
