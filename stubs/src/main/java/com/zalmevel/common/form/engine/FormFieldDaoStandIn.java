// Stand-in for the platform form engine's FormFieldDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormFieldDaoStandIn implements FormFieldDao {
    private final FormEngineStore store;

    public FormFieldDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormField> getByForm(Long formId, String tenantKey) {
        return store.where(FormField.class, "formId", formId);
    }

    @Override
    public List<FormField> getFieldByFormIdsAndStatus(List<Long> formIds, Object arg1) {
        return store.list(FormField.class, formIds);
    }

    @Override
    public List<FormField> getByIds(List<Long> fieldIds, SimpleEmployee user) {
        return store.list(FormField.class, fieldIds);
    }

    @Override
    public void batchUpdate(List<FormField> updateFormFields, SimpleEmployee user) {
        store.putAll(updateFormFields);
    }
}
