// Stand-in for FormCompService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormCompService {
    WeaResult<List<String>> queryFormStorageSetting(FormCompParam param, SimpleEmployee user);
}
