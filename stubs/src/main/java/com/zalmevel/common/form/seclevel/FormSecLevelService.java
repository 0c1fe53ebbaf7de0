// Stand-in for FormSecLevelService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.seclevel;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormSecLevelService {
    FormData filterData(FormData formData, Integer secretLevel, SimpleEmployee user);
    FormData appendDataOptionObj(FormData formData, SimpleEmployee user);
}
