/*
 * Stand-in for the form server (form metadata and data DTOs): ReplaceDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import com.zalmevel.common.form.dto.enums.DataUpdatePolicy;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A data replacement on a form: the detail rows matching oldRowData become newRowData.
 */
@Data
public class ReplaceDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    /** The values that find the rows to replace. */
    private List<FormDataDetailDto> oldRowData;
    /** The values the found rows get. */
    private List<FormDataDetailDto> newRowData;
    /** What to do when several rows match. */
    private DataUpdatePolicy matchMore;
    /** What to do when no row matches. */
    private DataUpdatePolicy noMatch;
}
