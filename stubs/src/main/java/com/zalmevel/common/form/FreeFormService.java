// Stand-in for FreeFormService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FreeFormService {
    FormData getFormdataById(Long arg0, SimpleEmployee arg1);
    void saveFieldData(FormData arg0, List<Long> arg1, String arg2, Long arg3, SimpleEmployee arg4);
    FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple arg0, Form arg1, Map<String,Object> arg2, SimpleEmployee arg3);
    FormLayoutMultiple copyFormLayoutMultipleById(Long arg0, FormLayoutMultiple arg1, Map<String,Object> arg2, SimpleEmployee arg3);
    List<FormFieldI18nDto> listAllFormFieldByFormIdWithI18n(Long arg0, int arg1, SimpleEmployee arg2);
}
