// Stand-in for the platform form engine's FreeFormService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.stream.Collectors;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FreeFormServiceStandIn implements FreeFormService {
    private final FormEngineStore store;

    public FreeFormServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormData getFormdataById(Long formDataId, SimpleEmployee simpleEmployee) {
        return store.get(FormData.class, formDataId);
    }

    @Override
    public FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, SimpleEmployee simpleEmployee) {
        return store.put(formData);
    }

    @Override
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple copyFormLayoutMultiple, Form mainForm, Map<String,Object> customParam, SimpleEmployee user) {
        return store.put(copyFormLayoutMultiple);
    }

    @Override
    public FormLayoutMultiple copyFormLayoutMultipleById(Long copyFormLayoutMultipleId, FormLayoutMultiple wfPublishSetting, Map<String,Object> customParam, SimpleEmployee user) {
        return store.put(wfPublishSetting);
    }

    @Override
    public List<FormFieldI18nDto> listAllFormFieldByFormIdWithI18n(Long sourceFormId, int arg1, SimpleEmployee user) {
        return store.where(FormFieldI18nDto.class, "formId", sourceFormId);
    }

    @Override
    public Form getById(Long formId, SimpleEmployee user) {
        return store.get(Form.class, formId);
    }

    @Override
    public FormField getFormFieldById(Long fieldId, SimpleEmployee user) {
        return store.get(FormField.class, fieldId);
    }

    @Override
    public List<FormField> getFormFieldByIds(List<Long> fieldIds, SimpleEmployee user) {
        return store.list(FormField.class, fieldIds);
    }

    /** The forms of the ids that belong to the tenant (all of them when no tenant is named). */
    @Override
    public List<Form> queryFormByIds(List<Long> formIds, String tenantKey) {
        return store.list(Form.class, formIds).stream()
                .filter(f -> tenantKey == null || f.getTenantKey() == null || tenantKey.equals(f.getTenantKey()))
                .collect(Collectors.toList());
    }
}
