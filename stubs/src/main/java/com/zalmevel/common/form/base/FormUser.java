/*
 * Stand-in for the form server (form metadata and data DTOs): FormUser, written from its callers in this repository.
 */
package com.zalmevel.common.form.base;

import lombok.Data;

import java.io.Serializable;

/**
 * The user a form call acts for.
 */
@Data
public class FormUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long employeeId;
    private String tenantKey;
    private Long id;
    private String username;
}
