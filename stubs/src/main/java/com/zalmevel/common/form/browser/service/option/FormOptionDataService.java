// Stand-in for FormOptionDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser.service.option;

import com.zalmevel.common.form.browser.data.FormOptionDataDto;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormOptionDataService {
    Map<String, List<FieldOption>> listFieldOptionByFieldIdAndParam(List<FormOptionDataDto> searchParams, boolean arg1, SimpleEmployee currentEmp);
}
