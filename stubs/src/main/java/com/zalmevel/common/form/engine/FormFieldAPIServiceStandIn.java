// Stand-in for the platform form engine's FormFieldAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.ArrayList;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormFieldAPIServiceStandIn implements FormFieldAPIService {
    private final FormEngineStore store;

    public FormFieldAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public Map<Long, String> listFieldConfigs(Long formId, List<Long> fieldIds, SimpleEmployee employee) {
        return new HashMap<>();
    }

    @Override
    public List<FormField> listFormFieldAndI18n(List fList, SimpleEmployee simpleEmployee) {
        return store.all(FormField.class);
    }

    @Override
    public List<FormField> listFormFieldAndI18n(List<Long> fieldIds, boolean needI18n, SimpleEmployee user) {
        return store.list(FormField.class, fieldIds);
    }

    /** The form's fields by id, each with its form (its readers group the fields by their form). */
    @Override
    public Map<Long, FormField> getFieldMapByFormId(Long formId, SimpleEmployee user) {
        Map<Long, FormField> fields = new LinkedHashMap<>();
        for (FormField field : store.where(FormField.class, "formId", formId)) {
            if (field.getForm() == null) {
                field.setForm(store.get(Form.class, formId));
            }
            fields.put(field.getId(), field);
        }
        return fields;
    }

    /** The single line text fields among the fields. */
    @Override
    public List<FormFieldDto> listSingleLineField(List<Long> fieldIds, SimpleEmployee user) {
        List<FormFieldDto> result = new ArrayList<>();
        for (FormField field : store.list(FormField.class, fieldIds)) {
            if (!ComponentType.Text.name().equals(field.getComponentKey())) {
                continue;
            }
            FormFieldDto dto = new FormFieldDto();
            dto.setFieldId(field.getId());
            dto.setComponentKey(ComponentType.Text);
            dto.setTitle(field.getTitle());
            dto.setColumnName(field.getColumnName());
            dto.setDataKey(field.getDataKey());
            dto.setFormId(field.getFormId());
            dto.setSubFormId(field.getSubForm() != null ? field.getSubForm().getId() : field.getSubFormId());
            result.add(dto);
        }
        return result;
    }
}
