/*
 * Stand-in for the form server (form metadata and data DTOs): FormField, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.field;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.teams.core.entity.IdEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * A field of a form.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class FormField extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long formId;
    private Form form;
    /** The detail (sub) form the field belongs to; null for a field of the main form. */
    private SubForm subForm;
    private Long subFormId;
    /** The sub form id as the workflow side names it. */
    private Long sFormId;
    /** The complex field that holds this field, if any. */
    private ComplexField complexField;
    /** The fields this field holds (a complex field's members). */
    private List<FormField> fields;
    private Long parentId;
    private String title;
    private String componentKey;
    private String dataKey;
    private String columnName;
    private FieldDataType dataType;
    /** Single choice (true) or multiple choice (false) for a select or browser field. */
    private Boolean single;
    private String browserModule;
    private String browserType;
    private ModuleSource sourceModule;
    private Long dataTemplateId;
    /** The component's settings, a JSON text. */
    private String otherProperties;
    private String layoutDetail;
    private Integer showOrder;
    private boolean required;
    /** 0 for a field in use; another value for a deleted one. */
    private int deleteType;
    private String tenantKey;

    public FormField(Long id) {
        setId(id);
    }

    public FormField(Long id, String componentKey, String title) {
        setId(id);
        this.componentKey = componentKey;
        this.title = title;
    }

    public FormField(Long id, Long formId, String title) {
        setId(id);
        this.formId = formId;
        this.title = title;
    }

    /** Whether the field was deleted. */
    public boolean isDelete() {
        return deleteType != 0;
    }

    public void setDelete(boolean delete) {
        this.deleteType = delete ? 1 : 0;
    }

    public Long getsFormId() {
        return sFormId;
    }

    public void setsFormId(Long sFormId) {
        this.sFormId = sFormId;
    }
}
