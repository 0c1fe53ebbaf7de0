/*
 * Stand-in for the form server (form metadata and data DTOs): FormdataTemplate, written from its callers in this repository.
 */
package com.zalmevel.common.form.datasource;

import lombok.Data;

import java.io.Serializable;

/**
 * A data template of a form.
 */
@Data
public class FormdataTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long templateId;
    private Long id;
}
