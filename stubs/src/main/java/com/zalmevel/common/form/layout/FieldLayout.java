/*
 * Stand-in for the form server (form metadata and data DTOs): FieldLayout, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import lombok.Data;

import java.io.Serializable;

@Data
public class FieldLayout implements Serializable {

    private static final long serialVersionUID = 1L;
}
