/*
 * Stand-in for the form server (form metadata and data DTOs): FormDataDetail, written from its callers in this repository.
 */
package com.zalmevel.common.form.data.detail;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.teams.core.entity.IdEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The value of one field in a form data row; for a detail (sub form) field, the value of one detail row.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FormDataDetail extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private FormData formData;
    private FormField formField;
    /** The detail form of the field; null for a main form field. */
    private SubForm subForm;
    /** The id of the detail row the value belongs to. */
    private Long rowId;
    /** The position of the detail row in its detail form. */
    private Long dataIndex;
    /** The plain value. */
    private String content;
    /** The value as a map (for values made of several parts). */
    private Map<String, String> contentObj;
    /** The rich text value. */
    private String richContent;
    /** The long text value. */
    private FormDataText dataText;
    /** The chosen options of a select or browser value. */
    private List<FormDataOption> dataOptions;
    /** The id of the chosen option, for a single choice value. */
    private String optionId;
    /** The module the value's options come from. */
    private ModuleSource type;
    private Double longitude;
    private Double latitude;
    private String tenantKey;
}
