// Stand-in for the platform form engine's FreeFormService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to. The form page's
// jobs: a row of a form is kept as FormDataAPIServiceStandIn keeps rows; a form's current layout is its newest layout version
// (a form without one gets one without pages).
package com.zalmevel.common.form.engine;

import java.util.stream.Collectors;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.dto.data.FormDataOptionDto;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import org.springframework.beans.BeanUtils;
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
    private final FormAPIServiceStandIn formAPI;
    private final FormDataAPIServiceStandIn formDataAPI;

    public FreeFormServiceStandIn(FormEngineStore store, FormAPIServiceStandIn formAPI, FormDataAPIServiceStandIn formDataAPI) {
        this.store = store;
        this.formAPI = formAPI;
        this.formDataAPI = formDataAPI;
    }

    /** Keeps the row as a row of its form (a new row gets its id, the preset one if given); answers it with a customDatas map. */
    public FormData saveFormData(FormDataParam params, SimpleEmployee user) {
        FormData data = params.getFormData();
        FormDataDto row = dto(data);
        row.setDataId(data.getId() != null ? data.getId() : data.getPresetDataId());
        data.setId(formDataAPI.saveFormData(row, user).getDataId());
        data.setCustomDatas(new HashMap<>());
        return data;
    }

    /** Replaces the values of the row's given fields (a row without id is kept as a new row). */
    public FormData saveFieldData(FormDataParam params, SimpleEmployee user) {
        FormData data = params.getFormData();
        if (data.getId() == null) {
            return saveFormData(params, user);
        }
        FormDataDtoParam rows = new FormDataDtoParam();
        rows.setFormDataDtos(Collections.singletonList(dto(data)));
        formDataAPI.saveFieldDatas(rows, user);
        data.setCustomDatas(new HashMap<>());
        return data;
    }

    private static FormDataDto dto(FormData data) {
        FormDataDto row = new FormDataDto();
        row.setFormId(data.getForm() == null ? null : data.getForm().getId());
        row.setDataId(data.getId());
        row.setDataDetails(data.getDataDetails() == null ? new ArrayList<>() : data.getDataDetails().stream().map(detail -> {
            FormDataDetailDto value = new FormDataDetailDto();
            value.setFieldId(detail.getFormField().getId());
            value.setSubFormId(detail.getSubForm() == null ? null : detail.getSubForm().getId());
            value.setDataIndex(detail.getDataIndex());
            value.setContent(detail.getContent());
            value.setDataOptions(detail.getDataOptions() == null ? null : detail.getDataOptions().stream().map(o -> {
                FormDataOptionDto option = new FormDataOptionDto();
                BeanUtils.copyProperties(o, option);
                return option;
            }).collect(Collectors.toList()));
            return value;
        }).collect(Collectors.toList()));
        return row;
    }

    public FormData getFormDataByParams(FormParam params, SimpleEmployee user) {
        return getFormdataById(params.getDataId(), user);
    }

    /** The form's newest layout version; a form without one gets one without pages. */
    public FormLayoutVersion getFormLayoutByParams(FormParam params, SimpleEmployee user) {
        FormLayoutVersion layout = formAPI.getLatestFormLayoutByFormId(params.getFormId(), user);
        Form form = store.get(Form.class, params.getFormId());
        if (layout == null && form != null) {
            layout = new FormLayoutVersion();
            layout.setForm(form);
            layout.setPageLayouts(new ArrayList<>());
            store.put(layout);
        }
        return layout;
    }

    /** Makes the form as the engine makes forms; answers its layout. */
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        Form form = formInitDto.getForm();
        if (form.getTenantKey() == null) {
            form.setTenantKey(employee.getTenantKey());
        }
        FormParam params = new FormParam();
        params.setFormId(formAPI.createFormAndInitFormLayout(form, employee).getId());
        return getFormLayoutByParams(params, employee);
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
