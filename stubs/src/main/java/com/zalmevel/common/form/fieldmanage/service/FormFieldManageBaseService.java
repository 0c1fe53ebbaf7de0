// Stand-in for FormFieldManageBaseService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormFieldManageBaseService {
    String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee);
}
