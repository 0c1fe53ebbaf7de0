/*
 * Stand-in for the form server (form metadata and data DTOs): Form, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

import lombok.Data;

import java.io.Serializable;

/**
 * Form metadata.
 */
@Data
public class Form implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long targetId;
}
