// Stand-in for FormBuilderServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder;

import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.engine.FormBuilderServiceStandIn;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import org.springframework.beans.factory.annotation.Autowired;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.builder.dto.FormBuilderDto;
import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormBuilderServiceImpl implements FormBuilderService {

    @Autowired
    private FormBuilderServiceStandIn formEngine;

    @Override
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        return formEngine.createFormByInitDto(formInitDto, employee);
    }

    @Override
    public FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee) {
        return formEngine.createFormLayout(form, formLayout, oldMultipleLayoutId, oldLayoutId, employee);
    }

    public WeaResult<FormBuilderDto> saveFormAndLayout(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> queryRelateConfigField(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> queryFormFieldByFormId(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> findAllSearchField(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<List<FormFieldExistComps>> getFormFieldExist(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
}
