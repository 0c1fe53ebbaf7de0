/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultipleSearchEntity, written from its callers in this repository.
 */
package com.zalmevel.common.form.searchentity;

import lombok.Data;

import java.util.List;

import java.io.Serializable;

/**
 * Query of form layouts.
 */
@Data
public class FormLayoutMultipleSearchEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private List<Long> layoutIds;
    /** Only layouts of this delete state (0: in use); any when null. */
    private Integer isDelete;
    /** Only layouts made for this (e.g. a workflow). */
    private Long refId;
    /** An extra SQL condition on the layouts. */
    private String customSql;
    private boolean enablePage;
}
