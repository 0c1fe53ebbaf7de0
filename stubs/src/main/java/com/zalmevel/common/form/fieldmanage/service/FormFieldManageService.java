// Stand-in for FormFieldManageService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service;

import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormFieldManageService {
    List<FormTableDto> getFormList(Long formId, SimpleEmployee user);
}
