// Stand-in for FormFieldAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormFieldAPIService {
    Map<Long, String> listFieldConfigs(Long formId, List<Long> fieldIds, SimpleEmployee employee);
    List<FormField> listFormFieldAndI18n(List fList, SimpleEmployee simpleEmployee);
    List<FormField> listFormFieldAndI18n(List<Long> fieldIds, boolean needI18n, SimpleEmployee user);
    Map<Long, FormField> getFieldMapByFormId(Long formId, SimpleEmployee user);
    List<FormFieldDto> listSingleLineField(List<Long> fieldIds, SimpleEmployee user);
}
