/*
 * Stand-in for the form server (form metadata and data DTOs): Option, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

import lombok.Data;

import java.io.Serializable;

/**
 * An option of a select component.
 */
@Data
public class Option implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
}
