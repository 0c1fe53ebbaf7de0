/*
 * Stand-in for the form server (form metadata and data DTOs): FormFolderRef, written from its callers in this repository.
 */
package com.zalmevel.common.form.setting.folder;

import lombok.Data;

import java.io.Serializable;

/**
 * A folder a form (or its fields) refers to.
 */
@Data
public class FormFolderRef implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long refId;
}
