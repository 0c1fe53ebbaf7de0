// Stand-in for FormFieldAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormFieldAPIService {
    Map<Long, String> listFieldConfigs(Long arg0, List<Long> arg1, SimpleEmployee arg2);
    List<FormField> listFormFieldAndI18n(List arg0, SimpleEmployee arg1);
    Object listFormFieldAndI18n(List<Long> arg0, boolean arg1, SimpleEmployee arg2);
    Map<Long, FormField> getFieldMapByFormId(Long arg0, SimpleEmployee arg1);
}
