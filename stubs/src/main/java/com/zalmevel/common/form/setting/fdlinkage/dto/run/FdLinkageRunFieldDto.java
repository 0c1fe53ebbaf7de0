/*
 * Stand-in for the form server (form metadata and data DTOs): FdLinkageRunFieldDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.setting.fdlinkage.dto.run;

import lombok.Data;

import java.io.Serializable;

/**
 * A field a field linkage sets when it runs.
 */
@Data
public class FdLinkageRunFieldDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fieldId;
}
