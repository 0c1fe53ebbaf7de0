/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataOption, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.option;

import com.zalmevel.common.form.metadata.ModuleSource;
import lombok.Data;

import java.io.Serializable;

/**
 * The chosen option of a select value of a form data row.
 */
@Data
public class FormDataOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long dataId;
    /** The field value (FormDataDetail) the option belongs to. */
    private Long dataDetailId;
    /** The id of the chosen option (an option id, an employee id, a file id ...). */
    private String optionId;
    /** The shown name of the option. */
    private String content;
    /** The module the option comes from (employee, department, file ...). */
    private ModuleSource type;
    /** The option's object as its module gives it (a browser entity, a file ...). */
    private Object optionObj;
}
