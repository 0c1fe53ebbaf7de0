// Stand-in for FormTableAdvanceService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormTableAdvanceService {
    void saveDataToPhysical(Long formId, String tableName, SimpleEmployee user, boolean arg3);
    void saveDataToPhysical(Long formId, SimpleEmployee user, boolean arg2);
    void hasDataByFormId(Long formId, SimpleEmployee simpleEmployee);
}
