// Stand-in for the platform form engine's FormFieldService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.field.SimpleFormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class FormFieldServiceStandIn implements FormFieldService {
    private final FormEngineStore store;

    public FormFieldServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormField> getByIds(List<Long> fieldIds, SimpleEmployee user) {
        return store.list(FormField.class, fieldIds);
    }

    @Override
    public List<FormField> selectFormField(Long formId, long subFormId, SimpleEmployee user) {
        return store.where(FormField.class, "formId", formId).stream()
                .filter(f -> subFormId == 0 || Long.valueOf(subFormId).equals(f.getSubForm() != null ? f.getSubForm().getId() : f.getSubFormId()))
                .collect(Collectors.toList());
    }

    @Override
    public FormField getById(Long fieldId) {
        return store.get(FormField.class, fieldId);
    }

    @Override
    public List<FormField> getByFormAll(Long id, SimpleEmployee user) {
        return store.where(FormField.class, "formId", id);
    }

    @Override
    public List<FormField> queryFieldsByComponentKeys(Long formId, List<String> componentKeys, SimpleEmployee user) {
        return store.where(FormField.class, "formId", formId).stream()
                .filter(f -> componentKeys == null || componentKeys.contains(f.getComponentKey())).collect(Collectors.toList());
    }

    @Override
    public List<SimpleFormField> listSimpleFieldsByFormId(long formId, Object arg1, SimpleEmployee user) {
        return store.where(SimpleFormField.class, "formId", formId);
    }

    @Override
    public List<FormField> getFieldByIds(List<Long> targetFieldIds, int arg1, SimpleEmployee user) {
        return store.list(FormField.class, targetFieldIds);
    }

    @Override
    public List<FormField> getByForm(long formId, SimpleEmployee user) {
        return store.where(FormField.class, "formId", formId);
    }

    @Override
    public void batchUpdateConfigByList(List<FormField> updateFields, SimpleEmployee user) {
        store.putAll(updateFields);
    }

    @Override
    public FormField getById(Long fieldId, SimpleEmployee user) {
        return store.get(FormField.class, fieldId);
    }

    @Override
    public List<FormField> listFormFieldByFormIdAndSubFormId(Object targetId, Object subFormId, int deleteType, SimpleEmployee employee) {
        return store.where(FormField.class, "formId", targetId).stream()
                .filter(f -> subFormId == null || String.valueOf(subFormId).equals(String.valueOf(f.getSubForm() != null ? f.getSubForm().getId() : f.getSubFormId())))
                .filter(f -> f.getDeleteType() == deleteType).collect(Collectors.toList());
    }

    @Override
    public List<FormField> getBySubFormId(Long id, SimpleEmployee employee) {
        return store.where(FormField.class, "subFormId", id);
    }

    @Override
    public FormField getFormFieldById(Long fieldId, SimpleEmployee user) {
        return store.get(FormField.class, fieldId);
    }
}
