/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataMultiLangSet, written from its callers in this repository.
 */
package com.zalmevel.common.form.data;

import lombok.Data;

import java.io.Serializable;

/**
 * The translations of one form data value.
 */
@Data
public class FormDataMultiLangSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Long dataId;
    private Long fieldId;
    private String lang;
    private String value;
    private Long id;
    /** The label the translation belongs to: all languages of one value share it. */
    private Long labelId;
    /** 0 for a translation in use; another value otherwise. */
    private Integer deleteType;
}
