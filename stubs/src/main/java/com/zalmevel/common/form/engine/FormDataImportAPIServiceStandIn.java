// Stand-in for the platform form engine's FormDataImportAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); the import components of a form are its fields that the store holds.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class FormDataImportAPIServiceStandIn implements FormDataImportAPIService {
    private final FormEngineStore store;

    public FormDataImportAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    /** The form's fields not deleted, in their order, each as the component that imports its value (of its detail form, if any). */
    @Override
    public List<EditableComponent> listImportComponentByFormId(FormDataImportEntity entity, SimpleEmployee employee) {
        return store.where(FormField.class, "formId", entity.getFormId()).stream().filter(f -> f.getDeleteType() == 0)
                .sorted(Comparator.comparing(FormField::getShowOrder, Comparator.nullsLast(Comparator.naturalOrder())))
                .map(f -> {
                    EditableComponent component = new EditableComponent();
                    component.setFieldId(String.valueOf(f.getId()));
                    component.setTitle(f.getTitle());
                    component.setComponentKey(f.getComponentKey());
                    component.setShowOrder(f.getShowOrder());
                    Long subFormId = f.getSubForm() != null ? f.getSubForm().getId() : f.getSubFormId();
                    component.setSubFormId(subFormId == null ? null : String.valueOf(subFormId));
                    return component;
                }).collect(Collectors.toList());
    }
}
