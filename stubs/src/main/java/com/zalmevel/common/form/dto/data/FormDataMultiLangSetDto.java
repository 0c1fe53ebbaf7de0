/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataMultiLangSetDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import com.zalmevel.common.form.data.FormDataMultiLangSet;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Translations of form data values.
 */
@Data
public class FormDataMultiLangSetDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    /** The translations of the label, one a language. */
    private List<FormDataMultiLangSet> formDataMultiLangSet;
    /** The label the translations belong to. */
    private Long labelId;
}
