/*
 * Stand-in for the form server (form metadata and data DTOs): BrowserConfigParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.param;

import lombok.Data;

import java.io.Serializable;

/**
 * The browser (selection dialog) settings of a field.
 */
@Data
public class BrowserConfigParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long targetId;
}
