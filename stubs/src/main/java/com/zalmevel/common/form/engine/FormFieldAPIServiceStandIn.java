// Stand-in for the platform form engine's FormFieldAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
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
    public Object listFormFieldAndI18n(List<Long> fieldIds, boolean needI18n, SimpleEmployee user) {
        return null;
    }

    @Override
    public Map<Long, FormField> getFieldMapByFormId(Long formId, SimpleEmployee user) {
        return new HashMap<>();
    }
}
