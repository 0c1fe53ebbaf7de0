/*
 * Stand-in for the form server (form metadata and data DTOs): FormFieldSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Query of form fields.
 */
@Data
public class FormFieldSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private List<Long> fieldIdList;
}
