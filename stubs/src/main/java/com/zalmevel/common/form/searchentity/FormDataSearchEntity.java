/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.util.List;

import java.io.Serializable;

/**
 * Query of form data.
 */
@Data
public class FormDataSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    /** The rows to find; all rows of the form when empty. */
    private List<Long> dataIds;
    /** The fields whose values to answer; all when empty. */
    private List<Long> fieldIds;
    /** Answer the rows' field values too. */
    private boolean containsDataDetails;
    /** Answer the options' shown names in the values. */
    private boolean containsOptionContent;
    /** Only fields of this delete state (0: in use); any when null. */
    private Integer fieldIsDelete;
}
