// Stand-in for FreeFormService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FreeFormService {
    FormData getFormdataById(Long formDataId, SimpleEmployee simpleEmployee);
    FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, SimpleEmployee simpleEmployee);
    FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple copyFormLayoutMultiple, Form mainForm, Map<String,Object> customParam, SimpleEmployee user);
    FormLayoutMultiple copyFormLayoutMultipleById(Long copyFormLayoutMultipleId, FormLayoutMultiple wfPublishSetting, Map<String,Object> customParam, SimpleEmployee user);
    List<FormFieldI18nDto> listAllFormFieldByFormIdWithI18n(Long sourceFormId, int arg1, SimpleEmployee user);
    Form getById(Long formId, SimpleEmployee user);
    FormField getFormFieldById(Long fieldId, SimpleEmployee user);
    List<FormField> getFormFieldByIds(List<Long> fieldIds, SimpleEmployee user);
    List<Form> queryFormByIds(List<Long> formIds, String tenantKey);
}
