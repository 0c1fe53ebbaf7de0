/*
 * Stand-in for the form server (form metadata and data DTOs): Component, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

import lombok.Data;

import java.io.Serializable;

/**
 * A component (field widget) of a form layout.
 */
@Data
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String componentKey;
}
