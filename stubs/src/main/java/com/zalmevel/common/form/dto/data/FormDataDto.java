/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataDto, written from its callers in this repository.
 */
package com.zalmevel.common.form.dto.data;

import com.zalmevel.common.form.data.log.OperationType;
import com.zalmevel.common.form.data.log.SimpleFormDataLog;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Form data as passed between servers: a row to save, with how to save it.
 */
@Data
public class FormDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    /** The id of the row; -1 (or none) for a new row. */
    private Long dataId;
    /** The module the data is saved for (e.g. "ebuilderform"). */
    private String module;
    /** The values of the row's fields. */
    private List<FormDataDetailDto> dataDetails;
    /** Replacements of detail rows: which rows to change and what to do when none or several match. */
    private List<ReplaceDataDto> replaceDataDtos;
    /** Per field id, whether the value given replaces the stored one (true) or is added to it. */
    private Map<Long, Boolean> coverMap;
    private Map<String, Object> customParams;
    /** The id of the operation (its log). */
    private String refId;
    private OperationType type;
    private SimpleFormDataLog simpleFormDataLog;
    /** Run the form's monitors (computed fields) on save. */
    private boolean execMonitor;
    /** Run the form's related-data rules on save. */
    private boolean execRelate;
    /** Ignore the rules' parameters on save. */
    private boolean execIgnoreParam;
    /** Answer the options' new names. */
    private boolean getOptionNewName;
    /** Renumber the detail rows on save. */
    private boolean needUpdateDataIndex = true;
    /** Skip option values that match no option (instead of failing). */
    private boolean optionNoFindIgnore;

    /** Sets the replacements of detail rows (as replaceDataDtos). */
    public void setReplaceDataDto(List<ReplaceDataDto> replaceDataDtos) {
        this.replaceDataDtos = replaceDataDtos;
    }
}
