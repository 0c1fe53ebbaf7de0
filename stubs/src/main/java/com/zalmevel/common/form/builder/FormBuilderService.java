// Stand-in for FormBuilderService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder;

import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormBuilderService {
    FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee);
    FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee);
}
