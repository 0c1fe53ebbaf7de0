/*
 * Stand-in for the form server (form metadata and data DTOs): FormImportParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import java.util.Map;
import com.zalmevel.common.form.metadata.Form;
import lombok.Data;

import java.io.Serializable;

/**
 * Parameters of a form import.
 */
@Data
public class FormImportParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Form form;
    /** The Excel file to import. */
    private byte[] data;
    private String excelFileName;
    private Integer sheetIndex;
    private String formName;
    private String clientIp;
    private Map<String, Object> customParam;
}
