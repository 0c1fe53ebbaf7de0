// Stand-in for FormFieldManageServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service.impl;

import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.engine.FormFieldManageBaseServiceStandIn;
import com.zalmevel.common.form.engine.FormFieldManageServiceStandIn;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageBaseService;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import org.springframework.beans.factory.annotation.Autowired;

import com.zalmevel.common.form.param.field.FormFieldParam;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormFieldManageServiceImpl implements FormFieldManageService, FormFieldManageBaseService {

    @Autowired
    private FormFieldManageBaseServiceStandIn formFieldKeys;

    /** The data key of a new field, as the form engine stand-in builds it. */
    @Override
    public String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee) {
        return formFieldKeys.buildDefaultDataKey(title, componentKey, employee);
    }


    @Autowired
    private FormFieldManageServiceStandIn formEngine;

    /** The tables of the form, as the form engine stand-in keeps them. */
    @Override
    public List<FormTableDto> getFormList(Long formId, SimpleEmployee user) {
        return formEngine.getFormList(formId, user);
    }

    public FormTableField saveFormFieldNew(String jsonObj, boolean isCopy, Map<String, Object> customMap, SimpleEmployee user) {
        return null;
    }
    public void batchDeleteFormField(List<Long> fieldIds, boolean isSingleEdit, SimpleEmployee employee) {
        
    }
    public void batchUpdateFromFieldNew(FormFieldParam formFieldParam, SimpleEmployee employee) {
        
    }
    public Map<String, Object> getColumnNamePrefix(Long formId, Map<String, Object> customParams, SimpleEmployee employee) {
        return customParams;
    }
    public Map<String, Object> checkExtDataKey(Long formId, Long fieldId, String dataKey, String columnName, String componentKey, String fieldName, String tips, SimpleEmployee employee) {
        return null;
    }
    public void delSubForm(FormTable formTable, SimpleEmployee employee) {
        
    }
}
