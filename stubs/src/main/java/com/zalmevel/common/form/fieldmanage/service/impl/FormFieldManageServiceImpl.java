// Stand-in for FormFieldManageServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service.impl;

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
public class FormFieldManageServiceImpl {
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
