// Stand-in for FormTableAdvanceService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormTableAdvanceService {
    void saveDataToPhysical(Long arg0, String arg1, SimpleEmployee arg2, boolean arg3);
    void saveDataToPhysical(Long arg0, SimpleEmployee arg1, boolean arg2);
    void hasDataByFormId(Long arg0, SimpleEmployee arg1);
}
