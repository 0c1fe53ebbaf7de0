/*
 * Stand-in for the form server (form metadata and data DTOs): FormFolderRefParam, written from its callers in this repository.
 */
package com.zalmevel.common.form.setting.folder.param;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Query of form folder refs.
 */
@Data
public class FormFolderRefParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long refId;
    private Long formId;
    private List<Long> fieldIds;
    private List<Long> targetIds;
    private List<Long> fieldOptionIds;
    private List<Long> layoutIds;
}
