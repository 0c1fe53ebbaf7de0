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
    /** Only fields of this delete state (0: in use); any when null. */
    private Integer isDelete;
    private Long subFormId;
    private List<Long> subFormIds;
    /** Also answer the detail forms' fields with the main form's. */
    private boolean needSubInMain;
    /** Only fields of these components. */
    private List<String> componentKeyList;
    /** No fields of these components. */
    private List<String> notComponentKeyList;
    /** Also answer complex fields and panels. */
    private Boolean containsComplexAndPanel;
    private String fieldName;
    private String browserModule;
    private String browserType;
    /** Only fields in this layout (version). */
    private Long layoutId;
    /** Only fields in this layout (FormLayoutMultiple). */
    private Long multipleLayoutId;
}
