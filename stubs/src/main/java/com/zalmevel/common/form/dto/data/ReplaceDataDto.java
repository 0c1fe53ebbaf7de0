/*
 * Stand-in for the form server (form metadata and data DTOs): ReplaceDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import lombok.Data;

import java.io.Serializable;

@Data
public class ReplaceDataDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
