/*
 * Stand-in for the form server (form metadata and data DTOs): FormTableDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.form;

import lombok.Data;

import java.io.Serializable;

/**
 * A table (main or detail) of a form.
 */
@Data
public class FormTableDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private String tableName;
    /** The id of the table: the form's id for the main table, the detail form's id for a detail table. */
    private Long id;
    private String name;
    /** The key of a detail table; empty for the main table. */
    private String dataKey;
    private Boolean physicalTable;
}
