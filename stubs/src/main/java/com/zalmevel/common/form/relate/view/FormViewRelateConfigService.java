// Stand-in for FormViewRelateConfigService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.relate.view;

import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormViewRelateConfigService {
    List<FormViewRelateConfigDto> resetFormViewRelateConfigByPermission(List<FormViewRelateConfigDto> viewRelateConfig, Long formId, List<Long> permissionIds, SimpleEmployee user);
}
