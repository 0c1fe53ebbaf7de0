// Stand-in for the platform form engine's FormAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormAPIServiceStandIn implements FormAPIService {
    private final FormEngineStore store;

    public FormAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public boolean isMultiPhysicalTable(Long formId, SimpleEmployee user) {
        return false;
    }

    @Override
    public List<FormField> listFormFieldByIds(List<Long> relateBrowserFieldIds, SimpleEmployee user) {
        return store.list(FormField.class, relateBrowserFieldIds);
    }

    @Override
    public FormField getFormFieldById(Long fieldId, SimpleEmployee simpleEmployee) {
        return store.get(FormField.class, fieldId);
    }

    @Override
    public List<FormDataDetail> listFormDataDetailByFormDataIdAndFieldIds(Long dataId, List<Long> fieldIds, SimpleEmployee employee) {
        return store.list(FormDataDetail.class, fieldIds);
    }

    @Override
    public FormData getFormDataContainsDataDetailsById(Long formDataId, SimpleEmployee employee) {
        return store.get(FormData.class, formDataId);
    }

    @Override
    public List<FieldOption> listFieldOptionByFieldIdAndFormId(long fieldId, Long formId, Integer isDelete, SimpleEmployee user) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public FormLayoutVersion getLatestFormLayoutByFormId(Long id, SimpleEmployee employee) {
        return store.get(FormLayoutVersion.class, id);
    }

    @Override
    public Form getFormById(Long arg0, SimpleEmployee employee) {
        return store.get(Form.class, arg0);
    }

    @Override
    public FormData saveFormData(FormData formData, SimpleEmployee employee) {
        return store.put(formData);
    }

    @Override
    public Form saveForm(Form form, SimpleEmployee user) {
        return store.put(form);
    }

    @Override
    public Form createFormAndInitFormLayout(Form form, SimpleEmployee user) {
        return store.put(form);
    }

    @Override
    public List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity searchEntity, SimpleEmployee employee) {
        return store.all(FormField.class);
    }

    @Override
    public List<FormField> listAllFormFieldByFormId(Long formId, int arg1, SimpleEmployee simpleEmployee) {
        return store.where(FormField.class, "formId", formId);
    }

    @Override
    public List<FormData> listFormDataContainsDataDetailsByIds(List<Long> arg0, Long arg1, SimpleEmployee user) {
        return store.list(FormData.class, arg0);
    }

    @Override
    public List<SubForm> listSubFormByFormId(Long formId, int arg1, SimpleEmployee user) {
        return store.where(SubForm.class, "formId", formId);
    }

    @Override
    public List<FormField> listFormFieldFilterByLayoutMultiple(FormFieldSearchEntity entity, SimpleEmployee user) {
        return store.all(FormField.class);
    }

    @Override
    public List<FormData> listFormDataBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee user) {
        return store.all(FormData.class);
    }

    @Override
    public List<FormField> listFormFieldFilterByLayoutMultiple(Long formId, Long layoutId, List<FormField> fields, SimpleEmployee employee) {
        return store.where(FormField.class, "formId", formId);
    }
}
