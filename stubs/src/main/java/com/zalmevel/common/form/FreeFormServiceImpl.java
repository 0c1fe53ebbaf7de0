// Stand-in for FreeFormServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import com.zalmevel.common.form.engine.FormBuilderServiceStandIn;
import com.zalmevel.common.form.engine.FreeFormServiceStandIn;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;

import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import org.springframework.beans.factory.annotation.Autowired;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: the members the form page and the designer call do the engine's part on the form engine
 * stand-in (FreeFormServiceStandIn, FormBuilderServiceStandIn); the others answer what they were given.
 */
public class FreeFormServiceImpl implements FreeFormService {
    /** The form engine stand-in that serves what the module does not override. */
    @Autowired
    private FreeFormServiceStandIn formEngine;

    @Override
    public FormData getFormdataById(Long formDataId, SimpleEmployee simpleEmployee) {
        return formEngine.getFormdataById(formDataId, simpleEmployee);
    }

    @Override
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple copyFormLayoutMultiple, Form mainForm, Map<String,Object> customParam, SimpleEmployee user) {
        return formEngine.createFormLayoutMultipleAndInitFormLayout(copyFormLayoutMultiple, mainForm, customParam, user);
    }

    @Override
    public List<FormFieldI18nDto> listAllFormFieldByFormIdWithI18n(Long sourceFormId, int arg1, SimpleEmployee user) {
        return formEngine.listAllFormFieldByFormIdWithI18n(sourceFormId, arg1, user);
    }

    @Override
    public Form getById(Long formId, SimpleEmployee user) {
        return formEngine.getById(formId, user);
    }

    @Override
    public FormField getFormFieldById(Long fieldId, SimpleEmployee user) {
        return formEngine.getFormFieldById(fieldId, user);
    }

    @Override
    public List<FormField> getFormFieldByIds(List<Long> fieldIds, SimpleEmployee user) {
        return formEngine.getFormFieldByIds(fieldIds, user);
    }

    @Override
    public List<Form> queryFormByIds(List<Long> formIds, String tenantKey) {
        return formEngine.queryFormByIds(formIds, tenantKey);
    }

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIServiceOfBase;

    /** Makes the layout a layout of the form and keeps it. */
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, SimpleEmployee user) {
        if (formLayoutMultiple == null) {
            return null;
        }
        formLayoutMultiple.setForm(form);
        return formLayoutMultipleAPIServiceOfBase.createFormLayoutMultipleAndInitFormLayout(formLayoutMultiple, form, user);
    }

    public FormData saveFormData(FormDataParam params, SimpleEmployee user) {
        return formEngine.saveFormData(params, user);
    }
    public FormData getFormDataByParams(FormParam params, SimpleEmployee user) {
        return formEngine.getFormDataByParams(params, user);
    }
    @Autowired
    private FormBuilderServiceStandIn formBuilder;

    /** Keeps the form, its layout and the fields in it (FormBuilderServiceStandIn.saveFormAndLayout); answers the form. */
    public Form saveCompleteForm(Form form, FormLayoutVersion layout, SimpleEmployee user) {
        return formBuilder.saveFormAndLayout(form, layout, user).getForm();
    }
    /** Keeps the form, its layout and the fields in it; answers the layout. */
    public FormLayoutVersion saveFormAndLayout(Form form, FormLayoutVersion formLayout, Map<String, Object> customParams, SimpleEmployee employee) {
        return formBuilder.saveFormAndLayout(form, formLayout, employee);
    }
    public FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, boolean isRelate, SimpleEmployee user) {
        return formData;
    }
    public FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, SimpleEmployee user) {
        return formData;
    }
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        return formEngine.createFormByInitDto(formInitDto, employee);
    }
    public FormLayoutVersion getFormLayoutByParams(FormParam params, SimpleEmployee user) {
        return formEngine.getFormLayoutByParams(params, user);
    }
    public FormLayoutMultiple copyFormLayoutMultipleById(Long sourceId, FormLayoutMultiple targetLayoutMultiple, Map<String, Object> customParam, SimpleEmployee employee) {
        return targetLayoutMultiple;
    }
    public Page<FormLayoutMultiple> getFormLayoutMultiplePageByEntity(FormLayoutMultipleSearchEntity entity, Page<FormLayoutMultiple> formLayoutMultiplePage, SimpleEmployee employee) {
        return formLayoutMultiplePage;
    }
}
