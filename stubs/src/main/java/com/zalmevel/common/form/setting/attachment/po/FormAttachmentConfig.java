/*
 * Stand-in for the form server (form metadata and data DTOs): FormAttachmentConfig, written from its callers in this repository.
 */
package com.zalmevel.common.form.setting.attachment.po;

import lombok.Data;

import java.io.Serializable;

/**
 * Attachment settings of a form.
 */
@Data
public class FormAttachmentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
}
