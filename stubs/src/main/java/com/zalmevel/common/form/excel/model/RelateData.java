/*
 * Stand-in for the form server (form metadata and data DTOs): RelateData, written from its callers in this repository.
 */
package com.zalmevel.common.form.excel.model;

import lombok.Data;

import java.io.Serializable;

/**
 * Data a relate (reference) field shows.
 */
@Data
public class RelateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
