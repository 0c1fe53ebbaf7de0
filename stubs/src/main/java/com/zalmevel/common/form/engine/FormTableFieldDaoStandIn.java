// Stand-in for the platform form engine's FormTableFieldDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class FormTableFieldDaoStandIn implements FormTableFieldDao {
    private final FormEngineStore store;

    public FormTableFieldDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormTableField> getFieldAllByFormId(Long formId, Object arg1, Object arg2, SimpleEmployee simple) {
        return store.where(FormTableField.class, "formField.formId", formId);
    }

    @Override
    public FormTableField getByFieldIdJoinTableField(long fieldId, SimpleEmployee user) {
        return store.get(FormTableField.class, fieldId);
    }

    @Override
    public FormTableField getByFieldId(FormTableField searchField) {
        // a table field is kept under its form field's id
        return searchField == null || searchField.getFormField() == null ? null : store.get(FormTableField.class, searchField.getFormField().getId());
    }

    @Override
    public List<FormTableField> getByFieldIds(List<Long> fieldIds, SimpleEmployee user) {
        return store.list(FormTableField.class, fieldIds);
    }

    @Override
    public List<FormTableField> getFieldAllByFormIds(List<Long> formIds, SimpleEmployee user) {
        return formIds == null ? new ArrayList<>() : formIds.stream()
                .flatMap(formId -> store.where(FormTableField.class, "formField.formId", formId).stream()).collect(Collectors.toList());
    }

    @Override
    public void batchUpdateSystemFieldByList(List<FormTableField> fields, String tenantKey) {
        store.putAll(fields);
    }
}
